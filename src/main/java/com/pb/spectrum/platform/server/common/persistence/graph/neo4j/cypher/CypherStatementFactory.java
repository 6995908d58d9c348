/*
 * Translates a backend-neutral GraphStatement into Cypher text plus bound parameters.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;

public interface CypherStatementFactory {

  CypherStatement create(GraphStatement statement);

}
