/*
 * In-memory vertex that keeps its edges in two maps keyed by edge label, one for incoming edges
 * and one for outgoing. EdgeImpl's constructor and remove() call the package-private addEdge and
 * removeEdge to keep these maps in step, so constructing an EdgeImpl is how an edge gets attached.
 * Queries merge the maps into fresh insertion-ordered sets and map each edge to the vertex at its
 * far end, depending on direction.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VertexImpl extends VertexRefImpl implements Vertex {

  /**
   * Per-label sets are LinkedHashSets created on demand, so iteration follows insertion order.
   */
  private Map<String, Set<Edge>> inEdges = new HashMap<>();
  private Map<String, Set<Edge>> outEdges = new HashMap<>();

  /**
   * Labels are added one by one in the given order, starting from the id set by the superclass.
   */
  public VertexImpl(Long id, String...labels) {
    super(id);
    for (String label : labels) {
      addLabel(label);
    }
  }

  /**
   * Collects the far-end vertex of each edge in the given direction.
   */
  public Iterable<VertexRef> getVertices(Direction direction) {
    Iterable<Edge> edges = getEdges(direction);
    return getVertexes(direction, edges);
  }

  public Iterable<VertexRef> getVertices(String type, Direction direction) {
    Iterable<Edge> edges = getEdges(type, direction);
    return getVertexes(direction, edges);
  }

  /**
   * Returns the far end of the first matching edge, or null when there is none. For OUTGOING that
   * is the end. For BOTH it is the end when this vertex is the start, compared by identity, and
   * otherwise the start; outgoing edges are visited first. Any other direction gives the start.
   */
  public VertexRef getVertex(String type, Direction direction) {
    Iterable<Edge> edges = getEdges(type, direction);
    Iterator<Edge> iterEdges = edges.iterator();
    if (iterEdges.hasNext()) {
      Edge edge = iterEdges.next();
      return direction == Direction.OUTGOING || (direction == Direction.BOTH && edge.getStart() == this) ? edge.getEnd() : edge.getStart();
    }
    return null;
  }

  /**
   * The new EdgeImpl registers itself on this vertex and on the other one, so the returned edge is
   * already attached. Any direction other than OUTGOING, BOTH included, makes this vertex the end.
   */
  public Edge addEdge(String type, Direction direction, VertexRef vertex) {
    if (direction == Direction.OUTGOING) {
      return new EdgeImpl(type, this, vertex);
    }
    return new EdgeImpl(type, vertex, this);
  }

  /**
   * Same wiring as above. Properties from the map are applied after the edge is registered.
   */
  public Edge addEdge(String type, Direction direction, Map<String, Object> properties, VertexRef vertex) {
    Edge edge;
    if (direction == Direction.OUTGOING) {
      edge = new EdgeImpl(type, this, vertex);
    } else {
      edge = new EdgeImpl(type, vertex, this);
    }
    edge.setProperties(properties);
    return edge;
  }

  /**
   * Each call copies the edges into a new set, so changing the result does not affect the vertex.
   * BOTH lists outgoing edges before incoming ones.
   */
  @Override
  public Iterable<Edge> getEdges(Direction direction) {
    switch (direction) {
      case INCOMING:
        return merge(inEdges);
      case OUTGOING:
        return merge(outEdges);
      case BOTH:
        return merge(outEdges, inEdges);
      default:
        throw new UnsupportedOperationException("Unsupported direction: " + direction);
    }
  }

  /**
   * Filters every set by edge label instead of looking up the map key. Edges are filed under their
   * own label, so the result equals that key's set.
   */
  public Iterable<Edge> getEdges(String type, Direction direction) {
    switch (direction) {
      case INCOMING:
        return merge(type, inEdges);
      case OUTGOING:
        return merge(type, outEdges);
      case BOTH:
        return merge(type, outEdges, inEdges);
      default:
        throw new UnsupportedOperationException("Unsupported direction: " + direction);
    }
  }

  /**
   * Sets each property in order and returns this vertex for chaining.
   */
  @Override
  public Vertex properties(Property... properties) {
    for (Property property : properties) {
      setProperty(property.getKey(), property.getValue());
    }
    return this;
  }

  @Override
  public boolean isRef() {
    return false;
  }


  /**
   * Only INCOMING or OUTGOING is accepted. BOTH is rejected because each edge is filed on one side
   * of each of its vertices.
   */
  void addEdge(String type, Direction direction, Edge edge) {
    assert (direction != null) : "direction cannot be null";
    assert (edge != null) : "edge cannot be null";

    if (direction == Direction.INCOMING) {
      Set<Edge> edgeSet = getEdgeSet(type, inEdges);
      edgeSet.add(edge);
    } else if (direction == Direction.OUTGOING) {
      Set<Edge> edgeSet = getEdgeSet(type, outEdges);
      edgeSet.add(edge);
    } else {
      throw new UnsupportedOperationException("Invalid direction for adding edge: " + direction);
    }
  }

  /**
   * Returns whether the edge was present. Looking up an unseen label leaves an empty set behind in
   * the map.
   */
  boolean removeEdge(String type, Direction direction, Edge edge) {
    assert (direction != null) : "direction cannot be null";
    assert (edge != null) : "edge cannot be null";

    if (direction == Direction.INCOMING) {
      Set<Edge> edgeSet = getEdgeSet(type,inEdges);
      return edgeSet.remove(edge);
    } else if (direction == Direction.OUTGOING) {
      Set<Edge> edgeSet = getEdgeSet(type,outEdges);
      return edgeSet.remove(edge);
    } else {
      throw new UnsupportedOperationException("Invalid direction for adding edge: " + direction);
    }
  }

  /**
   * Creates and stores an empty set for a new label, so callers always get a mutable set that
   * lives in the map.
   */
  private Set<Edge> getEdgeSet(String type, Map<String, Set<Edge>> mapSet) {
    return mapSet.computeIfAbsent(type, k -> new LinkedHashSet<>());
  }

  @SafeVarargs
  private final Iterable<Edge> merge(Map<String, Set<Edge>>...edges) {
    Collection<Edge> results = new LinkedHashSet<>();
    for (Map<String, Set<Edge>> mapSet : edges) {
      mapSet.values().forEach(results::addAll);
    }
    return results;
  }

  @SafeVarargs
  private final Iterable<Edge> merge(String type, Map<String, Set<Edge>>...edges) {
    Collection<Edge> results = new LinkedHashSet<>();
    for (Map<String, Set<Edge>> mapSet : edges) {
      for (Set<Edge> mapEdges : mapSet.values()) {
        mapEdges.stream().filter(edge -> edge.getLabel().equals(type)).forEach(results::add);
      }
    }
    return results;
  }

  /**
   * For BOTH, the far end is chosen per edge by identity with this vertex; a self-loop, whose
   * start and end are both this vertex, yields this vertex. The list can hold a vertex more than
   * once, for example a neighbour reached through two different labels.
   */
  private Collection<VertexRef> getVertexes(Direction direction, Iterable<Edge> edges) {
    Collection<VertexRef> vertices = new ArrayList<>();
    if (direction == Direction.BOTH) {
      edges.forEach(
          edge -> vertices.add(edge.getStart() == this ? edge.getEnd() : edge.getStart())
      );
    } else {
      edges.forEach(
          edge -> vertices.add(direction == Direction.OUTGOING ? edge.getEnd() : edge.getStart())
      );
    }
    return vertices;
  }
}
