/*
 * Chains a statement on with more MATCH or OPTIONAL MATCH patterns, a WITH projection, or a CREATE
 * or MERGE; edge forms join two aliases the statement already binds.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;

/**
 * What may follow a MATCH or a WITH.
 */
public interface Operation extends WriteGraphStatement {

  Match match(VertexCriteria... criteria);

  Match optionalMatch(VertexCriteria... criteria);

  With with(Result... aliases);

  Create create(String alias, Vertex vertex);

  /**
   * An edge given by type and properties between the two aliases; the next overload instead names
   * the edge and takes an Edge object.
   */
  Create create(String fromAlias, String edgeType, String toAlias, Property... properties);

  Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge);

  Merge merge(String alias, Vertex vertex);

  Merge merge(String fromAlias, String edgeType, String toAlias, Property... properties);

  Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge);
}
