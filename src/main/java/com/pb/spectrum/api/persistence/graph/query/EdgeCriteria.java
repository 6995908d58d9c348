package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

/**
 * An edge of a MATCH pattern, and the vertex it leads to.
 */
public interface EdgeCriteria extends ElementCriteria {

  Direction getDirection();

  /** Makes the edge a variable-length one, from min to max hops; null leaves a bound open. */
  EdgeCriteria length(Integer min, Integer max);

  Length getLength();

  /** Ends the edge at a vertex and returns it. */
  VertexCriteria vertex(String alias, String... labels);

  VertexCriteria getVertex();
}
