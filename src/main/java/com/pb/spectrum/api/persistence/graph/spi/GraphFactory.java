/*
 * Creates a graph that carries its own transaction control.
 */
package com.pb.spectrum.api.persistence.graph.spi;

public interface GraphFactory {

  TransactionalGraph createGraph();
}
