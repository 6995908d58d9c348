package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.query.GraphResult;

import org.neo4j.driver.Transaction;

/**
 * This interface abstracts the actual execution of a cypher statement and
 * is where the resulting cypher result is converted into a Spectrum GraphResult
 */
public interface GraphQueryExecutor {

  GraphResult execute(Transaction transaction, CypherStatement statement);
}
