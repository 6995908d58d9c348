package com.pb.spectrum.api.persistence.graph.spi;

import com.pb.spectrum.api.persistence.graph.Graph;

/**
 * A graph that owns its database transaction.
 */
public interface TransactionalGraph extends Graph {

  boolean hasTransaction();

  void begin();

  void commit();

  void rollback();

  void setRollbackOnly();

  boolean isRollbackOnly();

  void close();
}
