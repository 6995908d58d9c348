package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.Set;

/**
 * A reference to a vertex, by id or by labels and properties, without its edges.
 */
public interface VertexRef extends Element {

  boolean isRef();

  Set<String> getLabels();

  void addLabel(String label);

  VertexRef properties(Property... properties);
}
