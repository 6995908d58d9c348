package com.pb.spectrum.api.persistence.graph.spi;

/**
 * A transaction on one graph, as the transaction manager drives it.
 */
public interface GraphTransaction {

  void setGraph(TransactionalGraph graph);

  TransactionalGraph getGraph();

  boolean hasTransaction();

  void setRollbackOnly();

  boolean isRollbackOnly();

  void begin();

  void suspend();

  void resume(TransactionalGraph graph);

  void commit();

  void rollback();

  void clear();
}
