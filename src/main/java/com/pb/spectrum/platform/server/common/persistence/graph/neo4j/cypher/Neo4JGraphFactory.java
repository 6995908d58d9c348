/*
 * Holds collaborators supplied through setters and hands them to each new Neo4jGraph. Call the
 * setters before createGraph, because each graph takes whatever the fields hold at that moment,
 * including null. Every createGraph call returns a fresh graph that shares the same driver and
 * helpers, and each graph manages its own session.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.spi.GraphFactory;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.SchemaManager;

import org.neo4j.driver.Driver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class Neo4JGraphFactory implements GraphFactory {

  private static final Logger logger = LoggerFactory.getLogger(Neo4JGraphFactory.class);

  /**
   * Shared driver. Each graph opens its own session from it when begin is called.
   */
  private Driver driver;
  private GraphStatementBuilder graphStatementBuilder;
  private VertexPersister vertexPersister;
  private CypherStatementFactory cypherStatementFactory;
  private GraphQueryExecutor graphQueryExecutor;
  private SchemaManager schemaManager;

  public void setDriver(Driver driver) {
    this.driver = driver;
  }

  public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
    this.graphStatementBuilder = graphStatementBuilder;
  }

  public void setVertexPersister(VertexPersister vertexPersister) {
    this.vertexPersister = vertexPersister;
  }

  public void setCypherStatementFactory(CypherStatementFactory cypherStatementFactory) {
    this.cypherStatementFactory = cypherStatementFactory;
  }

  public void setGraphQueryExecutor(GraphQueryExecutor graphQueryExecutor) {
    this.graphQueryExecutor = graphQueryExecutor;
  }

  public void setSchemaManager(SchemaManager schemaManager) {
    this.schemaManager = schemaManager;
  }

  /**
   * Empty lifecycle hook. The driver is neither opened nor closed here.
   */
  public void start() {

  }

  /**
   * Empty lifecycle hook. The driver is left open.
   */
  public void stop() {

  }

  /**
   * The new graph has no session or transaction until begin is called on it.
   */
  public TransactionalGraph createGraph() {
    return new Neo4jGraph(driver, graphStatementBuilder, vertexPersister, cypherStatementFactory,
        schemaManager, graphQueryExecutor);
  }
}
