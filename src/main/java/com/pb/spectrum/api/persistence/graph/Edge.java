package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.Property;

/**
 * A typed edge from a start vertex to an end vertex.
 */
public interface Edge extends Element {

  String getLabel();

  VertexRef getStart();

  VertexRef getEnd();

  Edge properties(Property... properties);

  /**
   * Detaches the edge from its start and end vertices.
   */
  void remove();
}
