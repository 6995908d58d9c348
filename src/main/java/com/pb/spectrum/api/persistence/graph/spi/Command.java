package com.pb.spectrum.api.persistence.graph.spi;

import com.pb.spectrum.api.persistence.graph.Graph;

/**
 * Work to run on the graph of the current transaction.
 */
public interface Command {

  void execute(Graph graph);
}
