/*
 * Builds a MATCH pattern as a linked chain of vertex and edge elements. match creates the head
 * vertex. relatesTo hangs an edge on a vertex, and vertex hangs the next vertex on that edge.
 * Every element keeps a reference to the same head, so any link can hand back the whole chain.
 * Labels are fixed when an element is made. Properties sit in a mutable map that keeps insertion
 * order.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A MATCH pattern: a chain of vertices and edges, started by {@link #match}. Every element of a chain
 * hands back the chain from its first vertex through {@link #getCriteria()}.
 */
public abstract class Criteria implements ElementCriteria {

  private final Criteria first;
  private final String alias;
  private final List<String> labels;
  private final Map<String, Object> properties = new LinkedHashMap<>();

  private Criteria(Criteria first, String alias, String... labels) {
    // A null first marks a new chain, whose head then points at itself; every later element is
    // passed that head, so all share it.
    this.first = first != null ? first : this;
    this.alias = alias;
    // Fixed-size list backed by the varargs array; for an edge these are its types.
    this.labels = Arrays.asList(labels);
  }

  /**
   * Starts a new chain; the vertex returned here is the head that getCriteria gives back.
   */
  public static VertexCriteria match(String alias, String... labels) {
    return new VertexMatch(null, alias, labels);
  }

  /**
   * The elements the chain starts from: its first vertex.
   */
  public List<ElementCriteria> getCriteria() {
    // Always one element, the head, whichever link it is called on; e.g.
    // match("a").relatesTo(OUTGOING, "r").vertex("b").getCriteria() gives [a].
    return Collections.singletonList(first);
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public List<String> getLabels() {
    return labels;
  }

  @Override
  public Map<String, Object> getProperties() {
    return properties;
  }

  private static final class VertexMatch extends Criteria implements VertexCriteria {
    private EdgeCriteria edge;

    private VertexMatch(Criteria first, String alias, String... labels) {
      super(first, alias, labels);
    }

    @Override
    public Type getType() {
      return Type.Vertex;
    }

    @Override
    public VertexCriteria vertexProperties(Property... properties) {
      // A repeated key overwrites the earlier value but keeps its first position in the map.
      for (Property property : properties) {
        getProperties().put(property.getKey(), property.getValue());
      }
      return this;
    }

    @Override
    public EdgeCriteria relatesTo(Direction direction, String alias, String... types) {
      // Replaces any edge set before, so a vertex leads to at most one edge; the shared head is
      // passed on.
      edge = new EdgeMatch(super.first, direction, alias, types);
      return edge;
    }

    @Override
    public EdgeCriteria getEdge() {
      return edge;
    }
  }

  private static final class EdgeMatch extends Criteria implements EdgeCriteria {
    private final Direction direction;
    private Length length;
    private VertexCriteria vertex;

    private EdgeMatch(Criteria first, Direction direction, String alias, String... types) {
      super(first, alias, types);
      this.direction = direction;
    }

    @Override
    public Type getType() {
      return Type.Edge;
    }

    @Override
    public Direction getDirection() {
      return direction;
    }

    @Override
    public EdgeCriteria length(Integer min, Integer max) {
      // Replaces any earlier bounds; either may be null.
      length = new Length(min, max);
      return this;
    }

    @Override
    public Length getLength() {
      return length;
    }

    @Override
    public VertexCriteria vertex(String alias, String... labels) {
      // The returned vertex continues the chain; calling again replaces the previous end vertex.
      vertex = new VertexMatch(super.first, alias, labels);
      return vertex;
    }

    @Override
    public VertexCriteria getVertex() {
      return vertex;
    }
  }
}
