/*
 * Immutable name and value pair passed to a stored procedure call, made only through of.
 */
package com.pb.spectrum.api.persistence.graph.query;

/**
 * A named parameter of a procedure call.
 */
public final class Parameter {

  private final String key;
  private final Object value;

  private Parameter(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  /**
   * The value may be any object, null included.
   */
  public static Parameter of(String key, Object value) {
    return new Parameter(key, value);
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }
}
