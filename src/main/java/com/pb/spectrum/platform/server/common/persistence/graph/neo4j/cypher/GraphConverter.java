/*
 * Turns a Neo4j driver Result into a backend-neutral GraphResult.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.query.GraphResult;

import org.neo4j.driver.Result;

public interface GraphConverter {

  GraphResult convert(Result result);
}
