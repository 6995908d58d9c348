/*
 * Builds in-memory edges, with or without a database id. Each call creates an EdgeImpl, which
 * registers itself on any endpoint that is a full vertex.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Property;

public class EdgeFactoryImpl implements EdgeFactory {

  public Edge edge(Long id, String label, VertexRef fromVertex, VertexRef toVertex, Property... properties) {
    return new EdgeImpl(id, label, fromVertex, toVertex, properties);
  }

  /**
   * Passes a null id, so the edge carries no database identity.
   */
  public Edge edge(String label, VertexRef fromVertex, VertexRef toVertex, Property... properties) {
    return new EdgeImpl(label, fromVertex, toVertex, properties);
  }

}
