/*
 * Declares the work done on the graph of the current transaction: reading by statement or by id,
 * saving vertices and edges, running updates and aggregate queries, removing edges, and creating
 * or dropping indexes on a label's property.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;

/**
 * The graph operations, run in the current transaction.
 */
public interface Graph {

  GraphResult query(GraphStatement query);

  <T extends Element> T findById(Long id, Class<T> type);

  long save(Vertex vertex);

  long save(Edge edge);

  GraphResult execute(GraphStatement update);

  GraphAggregateResult aggregateQuery(GraphStatement graphStatement);

  void remove(Edge edge);

  void createIndex(String label, String propertyName, boolean unique, boolean uniqueIdentifier);

  void dropIndex(String label, String propertyName, boolean unique);
}
