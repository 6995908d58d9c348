/*
 * Extends a vertex reference with its edges, walking neighbouring vertices and edges by direction
 * and optional type, and adding edges to other vertices.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.Map;

/**
 * A vertex with its edges.
 */
public interface Vertex extends VertexRef {

  Iterable<VertexRef> getVertices(Direction direction);

  Iterable<VertexRef> getVertices(String type, Direction direction);

  VertexRef getVertex(String type, Direction direction);

  Edge addEdge(String type, Direction direction, VertexRef vertex);

  Edge addEdge(String type, Direction direction, Map<String, Object> properties, VertexRef vertex);

  Iterable<Edge> getEdges(Direction direction);

  Iterable<Edge> getEdges(String type, Direction direction);

  /**
   * Narrows the return type, so chained property calls keep a Vertex.
   */
  @Override
  Vertex properties(Property... properties);
}
