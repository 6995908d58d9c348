package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.stub.neo4j.SpectrumSchemaServer;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Transaction;
import org.neo4j.harness.Neo4j;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * One Neo4j with the stand-in procedures for the whole run, holding a schema made before the back end's
 * context starts against it.
 */
public final class GraphContext {

  /**
   * Static, so every test class shares one server. The fixtures make the City constraint and index
   * that the schema tests expect.
   */
  private static final Neo4j NEO4J = SpectrumSchemaServer.builder()
      .withFixture("CREATE CONSTRAINT ON (c:City) ASSERT c.code IS UNIQUE")
      .withFixture("CREATE INDEX ON :City(name)")
      .build();
  public static final ClassPathXmlApplicationContext CONTEXT;

  static {
    // Set before the context is created, so the context is built against this server.
    System.setProperty("neo4j.uri", NEO4J.boltURI().toString());
    CONTEXT = new ClassPathXmlApplicationContext("graph-neo4j-context.xml");
    // Closes the context before the server it talks to.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      CONTEXT.close();
      NEO4J.close();
    }));
  }

  private GraphContext() {
  }

  public static <T> T bean(Class<T> type) {
    return CONTEXT.getBean(type);
  }

  /** Runs Cypher straight on the database, outside the back end; returns the first row's column "value". */
  public static Object cypher(String cypher, Map<String, Object> parameters) {
    // Returns null when no row comes back.
    return db().executeTransactionally(cypher, parameters,
        result -> result.hasNext() ? result.next().get("value") : null);
  }

  /** The indexes on a label as "property" or "unique property". */
  public static Set<String> indexes(String label) {
    try (Transaction tx = db().beginTx()) {
      Set<String> indexes = new TreeSet<>();
      // A TreeSet keeps the names sorted; a composite index prints its keys joined by commas.
      tx.schema().getIndexes(Label.label(label)).forEach(index ->
          indexes.add((index.isConstraintIndex() ? "unique " : "") + String.join(",", index.getPropertyKeys())));
      return indexes;
    }
  }

  private static GraphDatabaseService db() {
    return NEO4J.defaultDatabaseService();
  }
}
