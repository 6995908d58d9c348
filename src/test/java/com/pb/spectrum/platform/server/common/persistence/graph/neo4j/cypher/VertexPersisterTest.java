/*
 * Builds Neo4jGraph and VertexPersister by hand, with no database and no Spring context, and
 * checks the exact Cypher text and parameters they send. Because each answer carries the count of
 * statements sent so far, the ids in the assertions trace back to send order. Person is keyed and
 * unique by name; Pet is keyed by name only.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query.CypherStatementFactoryImpl;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.impl.CypherSchemaManager;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.impl.GraphSchemaInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

/**
 * The statements that Neo4jGraph and VertexPersister send, read off a recording executor that answers
 * each statement with its number as the id.
 */
class VertexPersisterTest {

  /**
   * Every statement given to the executor, in the order sent.
   */
  private final List<CypherStatement> sent = new ArrayList<>();
  private final VertexFactoryImpl vertices = new VertexFactoryImpl();
  private final EdgeFactoryImpl edges = new EdgeFactoryImpl();
  private final Neo4jGraph graph;

  /**
   * Wires what the Spring context would: the builder gets both factories, and the persister and
   * graph share the builder, statement factory, schema manager and executor.
   */
  VertexPersisterTest() throws Exception {
    // the statement builder is package-private, made for the Spring context: built here as Spring does
    Object builder = BeanUtils.instantiateClass(Class.forName(
        "com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query.GraphStatementBuilderImpl"));
    new BeanWrapperImpl(builder).setPropertyValue("vertexFactory", vertices);
    new BeanWrapperImpl(builder).setPropertyValue("edgeFactory", edges);

    GraphSchemaInfoImpl schemaInfo = new GraphSchemaInfoImpl();
    // Key fields tell the persister which property finds a vertex; only Person also gets a unique
    // identifier, which the asserted MERGE of the Person root relies on.
    schemaInfo.registerKeyField("Person", "name");
    schemaInfo.registerKeyField("Pet", "name");
    CypherSchemaManager schemaManager = new CypherSchemaManager();
    schemaManager.addUniqueIdentifier("Person", "name");
    CypherStatementFactoryImpl statementFactory = new CypherStatementFactoryImpl();
    GraphQueryExecutor executor = (transaction, statement) -> {
      sent.add(statement);
      return answer();
    };

    VertexPersister persister = new VertexPersister();
    persister.setGraphStatementBuilder((GraphStatementBuilder) builder);
    persister.setCypherStatementFactory(statementFactory);
    persister.setGraphQueryExecutor(executor);
    persister.setVertexFactory(vertices);
    persister.setSchemaManager(schemaManager);
    persister.setGraphSchemaInfo(schemaInfo);
    graph = new Neo4jGraph(null, (GraphStatementBuilder) builder, persister, statementFactory, schemaManager, executor);
  }

  /**
   * id is taken when answer runs, just after the statement was added, so the n-th statement
   * answers n.
   */
  private GraphResult answer() {
    long id = sent.size();
    return new GraphResult() {
      public boolean isEmpty() {
        return false;
      }

      public Set<String> getAliases() {
        return Set.of("id");
      }

      public String getFirstAlias() {
        return "id";
      }

      public <T> List<T> get(String alias, Class<T> type) {
        return Collections.singletonList(getOne(alias, type));
      }

      // Gives that id only when Long is asked for, and null for any other type.
      public <T> T getOne(String alias, Class<T> type) {
        return type == Long.class ? type.cast(id) : null;
      }
    };
  }

  private void assertSent(String... statements) {
    assertEquals(List.of(statements), sent.stream().map(CypherStatement::getStatement).toList());
  }

  @Test
  void saveVertexMergesTheRootCreatesNewVerticesFindsReferencesByKeyAndMergesTheEdges() {
    Vertex ann = vertices.vertex("Person").properties(Property.eq("name", "Ann"));
    ann.addEdge("OWNS", Direction.OUTGOING, vertices.vertex("Pet"));
    ann.addEdge("KNOWS", Direction.OUTGOING, vertices.ref((Long) null, "name", "Bob", "Person"));

    // Trace: statement 1 merges Ann by her unique name, so her id is 1; statement 2 creates the
    // Pet (id 2); statement 3 finds Bob by key (id 3); then KNOWS is merged from 1 to 3 before
    // OWNS from 1 to 2.
    assertEquals(1L, graph.save(ann));
    assertSent("MERGE (n0:Person {`name`: $param0}) SET n0 = $param1 RETURN id(n0) AS id",
        "CREATE (n0:Pet) SET n0 = $param0 RETURN id(n0) AS id",
        "MATCH (n0:Person {`name`: $param0}) RETURN id(n0) AS id, n0.name",
        "MATCH (n0:Person) WHERE id(n0) = $param0 MATCH (n1:Person) WHERE id(n1) = $param1 WITH n0, n1 MERGE (n0)-[n2:KNOWS]->(n1)",
        "MATCH (n0:Person) WHERE id(n0) = $param0 MATCH (n1:Pet) WHERE id(n1) = $param1 WITH n0, n1 MERGE (n0)-[n2:OWNS]->(n1)");
    // SET n0 = $param1 replaces every property with the map, here just name.
    assertEquals(Map.of("param0", "Ann", "param1", Map.of("name", "Ann")), sent.get(0).getParameters());
    assertEquals(Map.of("param0", "Bob"), sent.get(2).getParameters());
    assertEquals(Map.of("param0", 1L, "param1", 3L), sent.get(3).getParameters());
    assertEquals(Map.of("param0", 1L, "param1", 2L), sent.get(4).getParameters());
  }

  @Test
  void saveVertexWithManyNewVerticesSomeWithoutAKeyOrWithANumberForIt() {
    Vertex ann = vertices.vertex("Person").properties(Property.eq("name", "Ann"));
    // 34 pets: odd i get names p33 down to p01, even i none; then one more Pet whose name is the
    // number 7.
    for (int i = 0; i < 34; i++) {
      Vertex pet = vertices.vertex("Pet");
      if (i % 2 == 1) {
        pet.setProperty("name", String.format("p%02d", 34 - i));
      }
      ann.addEdge("OWNS", Direction.OUTGOING, pet);
    }
    ann.addEdge("OWNS", Direction.OUTGOING, vertices.vertex("Pet").properties(Property.eq("name", 7)));

    assertEquals(1L, graph.save(ann));
    // One merge for Ann, 35 creates and 35 edge merges make 71: new pets cost no lookup by key,
    // named or not.
    assertEquals(1 + 35 + 35, sent.size());
  }

  @Test
  void saveAndRemoveEdgeByIdAndByTheirEnds() {
    // byId is edge 9 from vertex 5 to ref 6; byKey has both ends as refs by Person name.
    Edge byId = edges.edge(9L, "KNOWS", vertices.vertex(5L, "Person"), vertices.ref(6L));
    Edge byKey = edges.edge("KNOWS", vertices.ref((Long) null, "name", "Ann", "Person"),
        vertices.ref((Long) null, "name", "Bob", "Person"));

    // The first statement sent, so its answered id is 1.
    assertEquals(1L, graph.save(byId));
    graph.save(byKey);
    graph.remove(byId);
    graph.remove(byKey);
    graph.findById(5L, Vertex.class);
    // Ends with ids are matched by id alone, even though vertex 5 has the Person label; removal by
    // id matches the edge in either direction, removal by ends the directed pattern.
    assertSent("MATCH (n0) WHERE id(n0) = $param0 MATCH (n1) WHERE id(n1) = $param1 WITH n0, n1 MERGE (n0)-[n2:KNOWS]->(n1) RETURN id(n2) AS id",
        "MATCH (n0:Person {`name`: $param0}) MATCH (n1:Person {`name`: $param1}) WITH n0, n1 MERGE (n0)-[n2:KNOWS]->(n1) RETURN id(n2) AS id",
        "MATCH (n0)-[n2:KNOWS]-(n1) WHERE id(n2) = $param0 DELETE n2",
        "MATCH (n0:Person {`name`: $param0}) MATCH (n1:Person {`name`: $param1}) WITH n0, n1 MATCH (n0)-[n2:KNOWS]->(n1) DELETE n2",
        "MATCH (n0) WHERE id(n0) = $param0 RETURN n0");
    assertEquals(Map.of("param0", 5L, "param1", 6L), sent.get(0).getParameters());
    assertEquals(Map.of("param0", "Ann", "param1", "Bob"), sent.get(1).getParameters());
    assertEquals(Map.of("param0", 9L), sent.get(2).getParameters());
  }
}
