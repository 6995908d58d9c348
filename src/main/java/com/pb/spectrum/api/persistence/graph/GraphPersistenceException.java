/*
 * Unchecked exception for graph persistence failures, carrying either a message or the underlying
 * cause.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.PersistenceException;

/**
 * Failure of a graph persistence operation.
 */
public class GraphPersistenceException extends PersistenceException {

  public GraphPersistenceException(String message) {
    super(message);
  }

  /**
   * Public here, although the parent's cause constructor is protected.
   */
  public GraphPersistenceException(Throwable cause) {
    super(cause);
  }
}
