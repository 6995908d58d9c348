/*
 * Drives the Neo4j back end end to end against the one server that GraphContext starts for the
 * run: schema loading, index creation and removal, saving vertices and edges, finding, building
 * and running statements, aggregation, a stored procedure call, paths and edge removal. Objects
 * under test come from the Spring context; work through the back end runs in a
 * TransactionTemplate, while setup data and checks go through GraphContext.cypher straight on the
 * database. No test clears the database, so the tests keep apart by using labels the others don't
 * write to.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.bean;
import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.cypher;
import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.indexes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.spi.GraphSchemaInfo;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query.CypherStatementImpl;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.SchemaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

class Neo4jGraphTest {

  /**
   * The factories and the statement builder come from the same provider that hands out the graph.
   */
  private final GraphProvider provider = bean(GraphProvider.class);
  private final VertexFactory vertices = provider.getVertexFactory();
  private final EdgeFactory edges = provider.getEdgeFactory();
  private final GraphStatementBuilder builder = provider.getGraphStatementBuilder();

  /**
   * Runs work in a Spring-managed transaction; getGraph is called inside it so it gives the graph
   * of that transaction, and TransactionTemplate commits when work returns without throwing.
   */
  private <T> T inTransaction(Function<Graph, T> work) {
    return new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(status -> work.apply(provider.getGraph()));
  }

  /**
   * The given Cypher must bind the new node as n; its id comes back under the column value, which
   * GraphContext.cypher reads.
   */
  private long create(String cypher) {
    return (Long) cypher(cypher + " RETURN id(n) AS value", Map.of());
  }

  @Test
  void startLoadsTheSchemaThatExists() {
    // City's unique constraint and index were made as fixtures before the context started; both
    // are expected among its indexes, code alone among the unique ones, and code as the unique
    // identifier.
    GraphSchemaInfo schemaInfo = bean(GraphSchemaInfo.class);
    assertTrue(schemaInfo.getLabels().contains("City"));
    assertEquals(Set.of("code", "name"), schemaInfo.getIndexes("City"));
    assertEquals(Set.of("code"), schemaInfo.getUniqueIdentifiers("City"));
    assertEquals("code", bean(SchemaManager.class).getUniqueIdentifier("City"));
  }

  @Test
  void createAndDropIndexes() {
    // Run twice: creating an index or constraint that already exists is expected neither to fail
    // nor to add a second one.
    for (int i = 0; i < 2; i++) {
      inTransaction(graph -> {
        // Two unique indexes, but only isbn has the last flag set; the assertions below show isbn,
        // not the alphabetically earlier code, becoming the unique identifier.
        graph.createIndex("Book", "isbn", true, true);
        graph.createIndex("Book", "title", false, false);
        graph.createIndex("Book", "code", true, false);
        return null;
      });
    }
    assertEquals(Set.of("unique code", "unique isbn", "title"), indexes("Book"));
    assertEquals("isbn", bean(SchemaManager.class).getUniqueIdentifier("Book"));
    inTransaction(graph -> {
      // Dropping the other unique index leaves isbn as the identifier.
      graph.dropIndex("Book", "code", true);
      return null;
    });
    assertEquals("isbn", bean(SchemaManager.class).getUniqueIdentifier("Book"));

    inTransaction(graph -> {
      graph.dropIndex("Book", "title", false);
      // Once isbn's constraint is gone, Book has no index and no unique identifier left.
      graph.dropIndex("Book", "isbn", true);
      return null;
    });
    assertEquals(Set.of(), indexes("Book"));
    assertEquals(null, bean(SchemaManager.class).getUniqueIdentifier("Book"));
  }

  @Test
  void saveVertexWithNewVerticesAndAReferenceThenMergeItByItsUniqueIdentifier() {
    inTransaction(graph -> {
      // Makes name unique for Owner, which the second save below relies on to merge rather than
      // create.
      graph.createIndex("Owner", "name", true, true);
      return null;
    });
    // With Amy present, the Owner label alone matches two nodes; the assertion needs the KNOWS end
    // to be the node named Bob.
    create("CREATE (n:Owner {name: 'Amy'})");
    long bob = create("CREATE (n:Owner {name: 'Bob'})");
    // Ann and Rex are new vertices; the KNOWS end is a reference by key, expected to resolve to
    // the existing Bob rather than create a node.
    Vertex ann = vertices.vertex("Owner").properties(Property.eq("name", "Ann"));
    ann.addEdge("OWNS", Direction.OUTGOING, vertices.vertex("Dog").properties(Property.eq("name", "Rex")));
    ann.addEdge("KNOWS", Direction.OUTGOING, vertices.ref((Long) null, "name", "Bob", "Owner"));

    long id = inTransaction(graph -> graph.save(ann));
    assertEquals(bob, cypher("MATCH (a:Owner)-[:OWNS]->(:Dog {name: 'Rex'}), (a)-[:KNOWS]->(b) WHERE id(a) = $id "
        + "RETURN id(b) AS value", Map.of("id", id)));

    // Same name as Ann plus an age: the save should hit the same node, and collect over all Owners
    // named Ann then holds exactly one age, 30.
    Vertex again = vertices.vertex("Owner").properties(Property.eq("name", "Ann"), Property.eq("age", 30));
    assertEquals(id, (long) inTransaction(graph -> graph.save(again)));
    assertEquals(List.of(30L), cypher("MATCH (a:Owner {name: 'Ann'}) RETURN collect(a.age) AS value", Map.of()));
  }

  @Test
  void saveEdgeByIdAndByUniqueIdentifierOrFail() {
    long a = create("CREATE (n:City {code: 'A'})");
    long b = create("CREATE (n:City {code: 'B'})");
    // road joins a vertex by id to a ref by id; rail joins two refs found by City's unique code
    // and carries a km property.
    long road = inTransaction(graph -> graph.save(edges.edge("ROAD", vertices.vertex(a, "City"), vertices.ref(b))));
    long rail = inTransaction(graph -> graph.save(edges.edge("RAIL", vertices.ref((Long) null, "code", "A", "City"),
        vertices.ref((Long) null, "code", "B", "City"), Property.eq("km", 12))));

    assertEquals(List.of(a, b), cypher("MATCH (a)-[r:ROAD]->(b) WHERE id(r) = $id RETURN [id(a), id(b)] AS value",
        Map.of("id", road)));
    assertEquals(12L, cypher("MATCH (:City {code: 'A'})-[r:RAIL]->(:City {code: 'B'}) WHERE id(r) = $id "
        + "RETURN r.km AS value", Map.of("id", rail)));
    // No City has code Z, so the end can't be found and the save is expected to fail with
    // GraphPersistenceException.
    assertThrows(GraphPersistenceException.class, () -> inTransaction(graph -> graph.save(
        edges.edge("ROAD", vertices.ref((Long) null, "code", "A", "City"), vertices.ref((Long) null, "code", "Z", "City")))));
  }

  @Test
  void findQueryExecuteAggregateAndCall() {
    long ann = create("CREATE (n:Author {name: 'Ann', born: 1970})-[:WROTE {year: 2001}]->(:Novel {title: 'Dune'})");
    create("CREATE (n:Author {name: 'Bob', born: 1980})");

    // findById loads labels and properties; Neo4j integers come back as Long, hence 1970L.
    Vertex found = inTransaction(graph -> graph.findById(ann, Vertex.class));
    assertEquals(Set.of("Author"), found.getLabels());
    assertEquals(Map.of("name", "Ann", "born", 1970L), found.getProperties());

    // Only Ann wrote anything, so the pattern gives one row; n1 is returned as itself, collected
    // as books and through its title.
    GraphResult result = inTransaction(graph -> graph.query(builder
        .match(Criteria.match("n0", "Author").relatesTo(Direction.OUTGOING, "n2", "WROTE").vertex("n1"))
        .returnValue(Results.alias("n0"), Results.alias("n2"), Results.alias("n1"),
            Results.collect(Results.alias("n1")).as("books"), Results.field("n1", "title").as("title"))));
    Edge wrote = result.getOne("n2", Edge.class);
    // The edge's ends are expected to be the very vertex objects returned under n0 and n1.
    assertSame(result.getOne("n0", Vertex.class), wrote.getStart());
    assertSame(result.getOne("n1", Vertex.class), wrote.getEnd());
    assertEquals(2001L, wrote.getProperty("year"));
    assertEquals(List.of(wrote.getEnd()), result.get("books", Vertex.class));
    assertEquals("Dune", result.getOne("title", String.class));

    // Adds 1 to born on every Author; the returned values show the update, in no asserted order.
    GraphResult born = inTransaction(graph -> graph.execute(builder.match(Criteria.match("n0", "Author"))
        .set(Operands.field("n0", "born"), Operands.operator(Operands.OperatorOperand.Type.ADD,
            Operands.field("n0", "born"), Operands.value(1)))
        .returnValue(Results.field("n0", "born").as("born"))));
    assertEquals(Set.of(1971L, 1981L), Set.copyOf(born.get("born", Long.class)));

    List<Map<String, Object>> rows = new ArrayList<>();
    // aggregateQuery yields one map per row; COUNT with a null operand counts the rows per name,
    // and the order by name puts Ann before Bob.
    inTransaction(graph -> graph.aggregateQuery(builder.match(Criteria.match("n0", "Author"))
        .returnValue(Results.field("n0", "name").as("name"), Results.aggregate(
            com.pb.spectrum.api.persistence.graph.query.Results.AggregateResult.CalculationType.COUNT, null).as("count"))
        .orderBy(com.pb.spectrum.api.persistence.graph.query.OrderBy.by(Operands.field("n0", "name"), true))))
        .forEach(rows::add);
    assertEquals(List.of(Map.of("name", "Ann", "count", 1L), Map.of("name", "Bob", "count", 1L)), rows);

    // The procedure's answer is read under the alias value; City's name index from the fixture
    // makes it true.
    assertEquals(true, inTransaction(graph -> graph.query(builder.call("spectrum.schema.isExistingIndex",
        Parameter.of("label", "City"), Parameter.of("property", "name")))).getOne("value", Boolean.class));
  }

  @Test
  void pathsBecomeTheirVerticesAndEdges() {
    create("CREATE (n:Station {name: 'X'})-[:LINE]->(:Station {name: 'Y'})");
    // Sends raw Cypher through GraphQueryExecutor on a driver transaction of its own, bypassing
    // the builder; the transaction closes without a commit.
    try (Session session = bean(Driver.class).session(); Transaction tx = session.beginTransaction()) {
      GraphResult result = bean(GraphQueryExecutor.class).execute(tx, new CypherStatementImpl(
          "MATCH p = (:Station {name: 'X'})-[:LINE]->() RETURN p", Map.of()));
      // For this one-hop path the list holds the two vertices and then the edge.
      List<Object> path = result.get("p", Object.class);
      assertEquals(3, path.size());
      Vertex x = (Vertex) path.get(0);
      Vertex y = (Vertex) path.get(1);
      Edge line = (Edge) path.get(2);
      assertEquals(List.of("X", "Y", "LINE"), List.of(x.getProperty("name"), y.getProperty("name"), line.getLabel()));
      // The edge's ends are the same objects as the path's vertices, not copies.
      assertSame(x, line.getStart());
      assertSame(y, line.getEnd());
    }
  }

  @Test
  void removeEdgeByIdAndByItsEnds() {
    // Two edges between the same clubs: MEMBER is removed by its id with bare refs as ends, LIKES
    // by its type with both ends found by name.
    long member = (Long) cypher("CREATE (a:Club {name: 'A'})-[r:MEMBER]->(b:Club {name: 'B'}), (a)-[:LIKES]->(b) "
        + "RETURN id(r) AS value", Map.of());
    inTransaction(graph -> {
      graph.remove(edges.edge(member, "MEMBER", vertices.ref(), vertices.ref()));
      graph.remove(edges.edge("LIKES", vertices.ref((Long) null, "name", "A", "Club"),
          vertices.ref((Long) null, "name", "B", "Club")));
      return null;
    });
    // No edge between Club nodes remains after both removals.
    assertEquals(0L, cypher("MATCH (:Club)-[r]->(:Club) RETURN count(r) AS value", Map.of()));
  }
}
