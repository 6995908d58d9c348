package com.pb.spectrum.api.persistence.graph;

/**
 * Direction of an edge seen from a vertex.
 */
public enum Direction {
  INCOMING, OUTGOING, BOTH
}
