/*
 * In-memory relationship between two vertex references that carries a label and properties.
 * Construction wires the edge into the adjacency maps of any endpoint that is a full vertex:
 * outgoing on the start, incoming on the end. remove() undoes that wiring, so vertices and edges
 * stay consistent while they are built and discarded in memory.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Property;

class EdgeImpl extends ElementImpl implements Edge {

  private String label;
  private VertexRef start;
  private VertexRef end;

  EdgeImpl(Long id, String label, VertexRef start, VertexRef end, Property... properties) {
    super(id);

    this.label = label;
    // Both null checks run before either vertex is touched, so a rejected edge is never registered
    // anywhere.
    if (start == null) {
      throw new IllegalArgumentException("start cannot be null when creating a relationship");
    }
    if (end == null) {
      throw new IllegalArgumentException("end cannot be null when creating a relationship");
    }
    this.start = start;
    // Only full vertices keep edge maps; a bare reference endpoint is stored without registration.
    if (start instanceof Vertex) {
      ((VertexImpl) start).addEdge(label, Direction.OUTGOING, this);
    }
    this.end = end;
    if (end instanceof Vertex) {
      ((VertexImpl) end).addEdge(label, Direction.INCOMING, this);
    }
    // Properties are applied after the edge is registered with its endpoints.
    properties(properties);
  }


  EdgeImpl(String label, VertexRef start, VertexRef end, Property... properties) {
    this(null, label, start, end, properties);
  }

  public String getLabel() {
    return label;
  }

  public VertexRef getStart() {
    return start;
  }

  public VertexRef getEnd() {
    return end;
  }

  /**
   * Sets each property in the given order and returns this edge for chaining.
   */
  public Edge properties(Property... properties) {
    for (Property property : properties) {
      setProperty(property.getKey(), property.getValue());
    }
    return this;
  }

  /**
   * Detaches the edge from its full-vertex endpoints under its label. This changes only in-memory
   * state.
   */
  public void remove() {
    if (start instanceof Vertex) {
      ((VertexImpl) start).removeEdge(label, Direction.OUTGOING, this);
    }
    if (end instanceof Vertex) {
      ((VertexImpl) end).removeEdge(label, Direction.INCOMING, this);
    }
  }

}
