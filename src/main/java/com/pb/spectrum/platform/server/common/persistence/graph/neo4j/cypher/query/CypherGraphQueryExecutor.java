/*
 * Runs one Cypher statement in a caller-supplied transaction and converts the driver result
 * through the configured GraphConverter, which must be set first. A null or empty statement is
 * rejected with IllegalArgumentException before the transaction is used. A driver ClientException
 * is rethrown as GraphPersistenceException.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherStatement;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphConverter;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphQueryExecutor;

import org.neo4j.driver.Result;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.exceptions.ClientException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CypherGraphQueryExecutor implements GraphQueryExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(CypherGraphQueryExecutor.class);

	private GraphConverter graphConverter;

	public void setGraphConverter(GraphConverter graphConverter) {
		this.graphConverter = graphConverter;
	}

	@Override
	public GraphResult execute(Transaction transaction, CypherStatement statement) {
		if (statement.getStatement() == null || statement.getStatement().isEmpty()) {
			throw new IllegalArgumentException("No cypher statement provided for execution");
		}

		logger.debug("Cypher:execute: {}", statement);

		// Conversion sits inside the try, so a ClientException raised while the converter reads
		// records is wrapped as well.
		try {
			Result result = transaction.run(statement.getStatement(), statement.getParameters());
			return graphConverter.convert(result);
		} catch (ClientException e) {
			throw new GraphPersistenceException(e);
		}
	}
}
