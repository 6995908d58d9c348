/*
 * Builds full vertices or lighter references, by id, by labels, or by one key and value.
 */
package com.pb.spectrum.api.persistence.graph;

public interface VertexFactory {

  Vertex vertex(Long id, String... labels);

  Vertex vertex(String... labels);

  VertexRef ref(Long id);

  VertexRef ref(Long id, String key, Object value, String... labels);

  VertexRef ref(String... labels);
}
