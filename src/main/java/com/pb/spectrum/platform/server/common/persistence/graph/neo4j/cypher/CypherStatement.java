package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import java.util.Map;

/**
 * Cypher text paired with the parameter values it refers to.
 */
public interface CypherStatement {

  /**
   * Returns the statement e.g. "match (p:Person) where p.name = {name}"
   */
  String getStatement();

  /**
   * Returns the parameters bound to the statement e.g. {name:'Jim'}
   */
  Map<String, Object> getParameters();
}
