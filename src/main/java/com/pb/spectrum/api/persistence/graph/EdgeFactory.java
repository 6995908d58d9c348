/*
 * Builds edges between two vertex references, either with a known database id or with none yet.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.Property;

public interface EdgeFactory {

  Edge edge(Long id, String label, VertexRef fromVertex, VertexRef toVertex, Property... properties);

  Edge edge(String label, VertexRef fromVertex, VertexRef toVertex, Property... properties);
}
