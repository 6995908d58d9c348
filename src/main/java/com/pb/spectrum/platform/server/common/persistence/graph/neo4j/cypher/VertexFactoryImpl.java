/*
 * Creates in-memory vertices and vertex references. Vertices start with the given labels and no
 * edges. References carry an id and, optionally, a key, value and labels.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.VertexRef;

public class VertexFactoryImpl implements VertexFactory {

  public Vertex vertex(Long id, String... labels) {
    return new VertexImpl(id, labels);
  }

  /**
   * Delegates with a null id.
   */
  public Vertex vertex(String...labels) {
    return vertex(null, labels);
  }

  @Override
  public VertexRef ref(Long id) {
    return new VertexRefImpl(id);
  }

  @Override
  public VertexRef ref(Long id, String key, Object value, String... labels) {
    return new VertexRefImpl(id, key, value, labels);
  }


  /**
   * A null id, so only the labels describe this reference.
   */
  @Override
  public VertexRef ref(String... labels) {
    return new VertexRefImpl(null, labels);
  }
}
