package com.pb.spectrum.api.persistence;

/**
 * Unchecked failure of a persistence operation.
 */
public class PersistenceException extends RuntimeException {

  public PersistenceException(String message) {
    super(message);
  }

  protected PersistenceException(Throwable cause) {
    super(cause);
  }
}
