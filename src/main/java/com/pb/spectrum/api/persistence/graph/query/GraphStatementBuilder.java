/*
 * Entry points for building statements: MATCH or OPTIONAL MATCH over vertex patterns, CREATE and
 * MERGE of a vertex or of an edge between two aliases, and a stored procedure call.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.VertexRef;

/**
 * Starts a statement.
 */
public interface GraphStatementBuilder {

  Match match(VertexCriteria... criteria);

  Match optionalMatch(VertexCriteria... criteria);

  Create create(String alias, VertexRef vertexRef);

  Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge);

  Merge merge(String alias, VertexRef vertexRef);

  Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge);

  Call call(String procedure, Parameter... parameters);
}
