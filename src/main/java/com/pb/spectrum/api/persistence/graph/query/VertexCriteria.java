package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

/**
 * A vertex of a MATCH pattern, and the edge that leaves it, if any.
 */
public interface VertexCriteria extends ElementCriteria {

  VertexCriteria vertexProperties(Property... properties);

  /** Goes on the pattern with an edge of one of the types; returns the edge. */
  EdgeCriteria relatesTo(Direction direction, String alias, String... types);

  EdgeCriteria getEdge();
}
