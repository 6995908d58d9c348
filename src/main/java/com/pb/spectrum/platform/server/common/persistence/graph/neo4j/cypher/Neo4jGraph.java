/*
 * Graph session over the Neo4j driver. begin opens a session and a transaction, and every later
 * read, write and schema call runs through that one transaction. Backend-neutral statements are
 * turned into Cypher by the statement factory and run by the query executor. Vertex and edge
 * writes get their Cypher from the vertex persister. Index and constraint calls build Cypher text
 * directly and keep the schema manager's unique identifiers in step. The expected order is begin,
 * then statements, then commit or rollback, then close.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Element;
import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query.CypherGraphAggregateResult;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query.CypherStatementImpl;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.SchemaManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Neo4jGraph implements TransactionalGraph {

  private static final Logger logger = LoggerFactory.getLogger(Neo4jGraph.class);

  private Driver driver;
  private Session session;
  /**
   * Null until begin. The same transaction is passed to every executor call and is what
   * hasTransaction checks.
   */
  private Transaction transaction;
  private GraphStatementBuilder statementBuilder;
  private VertexPersister vertexPersister;
  private CypherStatementFactory cypherStatementFactory;
  private SchemaManager schemaManager;
  private GraphQueryExecutor queryExecutor;
  /**
   * Set by setRollbackOnly and reported by isRollbackOnly.
   */
  private boolean rollbackOnly = false;

  /**
   * Stores collaborators only. No session or transaction exists until begin.
   */
  Neo4jGraph(Driver driver,
             GraphStatementBuilder statementBuilder,
             VertexPersister vertexPersister,
             CypherStatementFactory cypherStatementFactory,
             SchemaManager schemaManager,
             GraphQueryExecutor queryExecutor) {
    this.driver = driver;
    this.statementBuilder = statementBuilder;
    this.vertexPersister = vertexPersister;
    this.cypherStatementFactory = cypherStatementFactory;
    this.schemaManager = schemaManager;
    this.queryExecutor = queryExecutor;

    logger.debug("begin: {} - {}", session, transaction);
  }

  /**
   * Converts the statement to Cypher and runs it in the current transaction. execute and
   * aggregateQuery both pass through here.
   */
  public GraphResult query(GraphStatement query) {
    logger.debug("aggregateQuery(Select): {}", query);

    final CypherStatement statement = cypherStatementFactory.create(query);

    return queryExecutor.execute(transaction, statement);
  }

  /**
   * Builds a backend-neutral match on alias n0 with an equality filter on the node id and a return
   * of n0. It then reads the value under that alias, converted to the requested type.
   */
  public <T extends Element> T findById(Long id, Class<T> type) {
    logger.debug("findById(" + id + ")");

    GraphStatement statement =
        statementBuilder
            .match(Criteria.match(CypherConstants.ALIAS))
            .where(Operators.eq(Operands.id(CypherConstants.ALIAS), Operands.value(id)))
            .returnValue(Results.alias(CypherConstants.ALIAS));

    CypherStatement cypherStatement = cypherStatementFactory.create(statement);

    GraphResult result = queryExecutor.execute(transaction, cypherStatement);

    return result.getOne(CypherConstants.ALIAS, type);
  }


  /**
   * Rejects null, then lets the vertex persister write the vertex in the current transaction and
   * returns the long it reports.
   */
  public long save(Vertex vertex) {
    if (vertex == null) {
      throw new IllegalArgumentException("vertex cannot be null");
    }

    return vertexPersister.persist(vertex, transaction);
  }

  public long save(Edge edge) {
    if (edge == null) {
      throw new IllegalArgumentException("edge cannot be null");
    }

    // The persister supplies a merge statement for the edge. The first returned column is read as
    // the Long result.
    final CypherStatement statement = vertexPersister.buildEdgeMergeStatement(edge);

    GraphResult result = queryExecutor.execute(transaction, statement);
    // An empty result is turned into a GraphPersistenceException rather than a default value.
    if (!result.isEmpty()) {
      return result.getOne(result.getFirstAlias(), Long.class);
    } else {
      throw new GraphPersistenceException("Unable to persist edge: " + edge);
    }
  }

  public GraphResult execute(GraphStatement update) {
    return query(update);
  }

  /**
   * Runs the statement as an ordinary query and wraps the result for aggregate access.
   */
  public GraphAggregateResult aggregateQuery(GraphStatement graphStatement) {
    GraphResult graphResult = query(graphStatement);
    return new CypherGraphAggregateResult(graphResult);
  }

  /**
   * Deletes the edge through a statement from the persister. The in-memory edge stays attached to
   * its vertices.
   */
  public void remove(Edge edge) {
    logger.debug("remove: {}", edge);

    final CypherStatement cypherStatement = vertexPersister.buildEdgeDeleteStatement(edge);
    queryExecutor.execute(transaction, cypherStatement);
  }

  /**
   * A unique index becomes a uniqueness constraint and a plain index becomes an index; each is
   * created only if the server-side check reports it absent. Label and property are inserted into
   * the text as given. Example: label Person, property name and unique true give CREATE CONSTRAINT
   * ON (n0:Person) ASSERT n0.name IS UNIQUE.
   */
  public void createIndex(String label, String propertyName, boolean unique, boolean uniqueIdentifier) {
    if (unique) {
      if (!isExistingConstraint(label, propertyName)) {
        String cypher =
            "CREATE CONSTRAINT ON (" + CypherConstants.ALIAS + ":" + label +
                ") ASSERT " + CypherConstants.ALIAS + "." + propertyName + " IS UNIQUE";

        CypherStatementImpl statement = new CypherStatementImpl(cypher, Collections.emptyMap());
        logger.info("Creating unique index: {}.{}", label, propertyName);
        queryExecutor.execute(transaction, statement);
        // The unique identifier is recorded only when the constraint is created here. An existing
        // constraint leaves the schema manager unchanged.
        if (uniqueIdentifier) {
          schemaManager.addUniqueIdentifier(label, propertyName);
        }
      }
    } else {
      // Example: label Person and property name give CREATE INDEX ON :Person(name).
      if (!isExistingIndex(label, propertyName)) {
        String cypher =
            "CREATE INDEX ON " + CypherConstants.COLON + label + "(" + propertyName + ")";

        CypherStatementImpl statement = new CypherStatementImpl(cypher, Collections.emptyMap());
        logger.info("Creating index: {}.{}", label, propertyName);
        queryExecutor.execute(transaction, statement);
      }
    }
  }

  /**
   * Drops without first checking that the constraint or index exists, using its own alias p.
   */
  public void dropIndex(String label, String propertyName, boolean unique) {
    if (unique) {
      String cypher = "DROP CONSTRAINT ON (p:" + label + ") ASSERT p." + propertyName + " IS UNIQUE";

      CypherStatementImpl statement = new CypherStatementImpl(cypher, Collections.emptyMap());
      queryExecutor.execute(transaction, statement);
    } else {
      String cypher = "DROP INDEX ON " + CypherConstants.COLON + label + "(" + propertyName + ")";

      CypherStatementImpl statement = new CypherStatementImpl(cypher, Collections.emptyMap());
      queryExecutor.execute(transaction, statement);
    }
    // Whichever kind was dropped, the label's unique identifier is cleared when it names this
    // property.
    if (propertyName.equals(schemaManager.getUniqueIdentifier(label))) {
      schemaManager.removeUniqueIdentifier(label);
    }
  }

  /**
   * True from begin onward. Commit and rollback close the transaction but keep the reference, so
   * this still returns true after them.
   */
  @Override
  public boolean hasTransaction() {
    return transaction != null;
  }

  /**
   * Opens a fresh session from the driver and starts a transaction on it. All later calls use this
   * transaction.
   */
  public void begin() {
    session = driver.session();
    transaction = session.beginTransaction();
    logger.debug("begin: {}", transaction);
  }

  /**
   * Requires begin first. The transaction is closed even when commit throws, but the session stays
   * open until close.
   */
  public void commit() {
    if (transaction == null) {
      throw new IllegalStateException("Must call begin on transaction before committing");
    }
    logger.debug("commit: {}", transaction);
    try {
      transaction.commit();
    } finally {
      transaction.close();
    }
  }

  /**
   * Unlike commit, a missing transaction is logged and ignored rather than thrown, so rollback can
   * be called from cleanup even when begin never ran.
   */
  public void rollback() {
    if (transaction == null) {
      logger.error("Rollback called on non-existent transaction");
      return;
    }
    logger.debug("rollback: {}", transaction);
    try {
      transaction.rollback();
    } finally {
      transaction.close();
    }
  }

  public void setRollbackOnly() {
    this.rollbackOnly = true;
  }

  public boolean isRollbackOnly() {
    return this.rollbackOnly;
  }


  /**
   * Closes whatever is still open, transaction first and then session. The null checks let it run
   * even if begin was never called.
   */
  public void close() {
    logger.debug("close: {}", session);
    if (transaction != null && transaction.isOpen()) {
      transaction.close();
    }
    if (session != null && session.isOpen()) {
      session.close();
    }
  }

  /**
   * Only logs a warning when the graph is collected with an open session; it closes nothing.
   */
  @Override
  protected void finalize() throws Throwable {
    if (session != null && session.isOpen()) {
      logger.warn("CLEANING UP Neo4jGraph with session: " + session);
    }
  }

  private boolean isExistingIndex(String label, String propertyName) {
    return isExisting("call spectrum.schema.isExistingIndex", label, propertyName);
  }

  private boolean isExistingConstraint(String label, String propertyName) {
    return isExisting("call spectrum.schema.isExistingConstraint", label, propertyName);
  }

  /**
   * Calls the named procedure with label and property parameters and reads the value column as a
   * Boolean. A null value counts as false.
   */
  private boolean isExisting(String cypher, String label, String propertyName) {
    Map<String, Object> params = new HashMap<>();
    params.put("label", label);
    params.put("property", propertyName);

    CypherStatementImpl statement = new CypherStatementImpl(
        cypher, params
    );

    GraphResult result = queryExecutor.execute(transaction, statement);
    Boolean boolResult = result.getOne("value", Boolean.class);
    return boolResult != null ? boolResult : false;
  }
  
}
