package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;

/**
 * Gives the graph of the current transaction and the factories to build what it takes.
 */
public interface GraphProvider {

  Graph getGraph();

  VertexFactory getVertexFactory();

  EdgeFactory getEdgeFactory();

  GraphStatementBuilder getGraphStatementBuilder();
}
