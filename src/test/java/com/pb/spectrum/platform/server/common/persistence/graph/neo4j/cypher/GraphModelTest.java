/*
 * Checks the in-memory graph model that VertexFactoryImpl and EdgeFactoryImpl build, with no
 * database involved. It covers what the factories put on vertices, references and edges, how a
 * vertex lists its edges and neighbours by direction and type, and that removing an edge takes it
 * off both ends. Each test builds fresh objects from the two factory fields.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GraphModelTest {

  private final VertexFactoryImpl vertices = new VertexFactoryImpl();
  private final EdgeFactoryImpl edges = new EdgeFactoryImpl();

  /**
   * Copies an Iterable into a List so it can be compared with List.of; the order is the iterable's
   * own.
   */
  private static <T> List<T> list(Iterable<T> items) {
    List<T> list = new ArrayList<>();
    items.forEach(list::add);
    return list;
  }

  @Test
  void factoriesMakeVerticesReferencesAndEdges() {
    Vertex ann = vertices.vertex(1L, "Person", "Employee").properties(Property.eq("name", "Ann"));
    // A ref with a null id takes a key property name, its value, then labels; it comes back as a
    // reference holding only that one property.
    VertexRef bob = vertices.ref((Long) null, "name", "Bob", "Person");
    Edge knows = edges.edge(7L, "KNOWS", ann, bob, Property.eq("since", 2020));

    assertEquals(Set.of("Person", "Employee"), ann.getLabels());
    assertFalse(ann.isRef());
    assertTrue(bob.isRef());
    assertEquals(Map.of("name", "Bob"), bob.getProperties());
    assertEquals(List.of("Person"), list(vertices.ref("Person").getLabels()));
    assertNull(vertices.ref(3L).getProperties().get("name"));
    assertEquals(7L, knows.getId());
    assertEquals(2020, knows.getProperty("since"));
    assertSame(ann, knows.getStart());
    assertSame(bob, knows.getEnd());
    // An edge needs both ends: a null end vertex is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> edges.edge("KNOWS", ann, null));
  }

  @Test
  void verticesGiveTheirEdgesAndNeighboursByDirectionAndType() {
    Vertex ann = vertices.vertex("Person");
    Vertex bob = vertices.vertex("Person");
    Vertex rex = vertices.vertex("Pet");
    // The direction is seen from ann's side, so the INCOMING LIKES edge runs from bob to ann and
    // later shows up among bob's OUTGOING edges.
    Edge knows = ann.addEdge("KNOWS", Direction.OUTGOING, bob);
    Edge owns = ann.addEdge("OWNS", Direction.OUTGOING, Map.of("since", 2021), rex);
    Edge likes = ann.addEdge("LIKES", Direction.INCOMING, bob);

    assertEquals(2021, owns.getProperty("since"));
    // Compared as sets because the order of the outgoing edges isn't asserted.
    assertEquals(Set.of(knows, owns), Set.copyOf(list(ann.getEdges(Direction.OUTGOING))));
    assertEquals(List.of(likes), list(ann.getEdges(Direction.INCOMING)));
    assertEquals(3, list(ann.getEdges(Direction.BOTH)).size());
    assertEquals(List.of(knows), list(ann.getEdges("KNOWS", Direction.BOTH)));
    assertEquals(List.of(), list(ann.getEdges("KNOWS", Direction.INCOMING)));
    assertEquals(List.of(likes), list(bob.getEdges(Direction.OUTGOING)));
    assertEquals(List.of(rex), list(ann.getVertices("OWNS", Direction.OUTGOING)));
    assertEquals(List.of(bob), list(ann.getVertices(Direction.INCOMING)));
    assertEquals(List.of(bob), list(ann.getVertices("KNOWS", Direction.BOTH)));
    // With BOTH a neighbour is found whichever way the edge runs; getVertex gives null when no
    // edge matches both the type and the direction.
    assertEquals(List.of(bob), list(ann.getVertices("LIKES", Direction.BOTH)));
    assertSame(bob, ann.getVertex("KNOWS", Direction.BOTH));
    assertSame(bob, ann.getVertex("LIKES", Direction.INCOMING));
    assertNull(ann.getVertex("LIKES", Direction.OUTGOING));
  }

  @Test
  void removingAnEdgeDetachesItFromBothEnds() {
    Vertex ann = vertices.vertex("Person");
    Vertex bob = vertices.vertex("Person");
    Edge knows = edges.edge("KNOWS", ann, bob);
    // One end is only a reference by id; removing the edge is still expected to detach it from the
    // vertex at the other end.
    Edge toRef = edges.edge("KNOWS", ann, vertices.ref(5L));

    knows.remove();
    toRef.remove();
    assertEquals(List.of(), list(ann.getEdges(Direction.BOTH)));
    assertEquals(List.of(), list(bob.getEdges(Direction.BOTH)));
  }
}
