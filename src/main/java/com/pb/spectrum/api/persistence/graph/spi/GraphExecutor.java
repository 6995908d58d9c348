/*
 * Runs a command against a graph that the implementation supplies.
 */
package com.pb.spectrum.api.persistence.graph.spi;

public interface GraphExecutor {

  void execute(Command command);
}
