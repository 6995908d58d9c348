/*
 * Immutable key and value pair that sets element properties and constrains vertex patterns;
 * instances come only from eq.
 */
package com.pb.spectrum.api.persistence.graph.query;

/**
 * A property: a key and its value.
 */
public final class Property {

  private final String key;
  private final Object value;

  private Property(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  /**
   * In a pattern it matches elements whose key equals the value.
   */
  public static Property eq(String key, Object value) {
    return new Property(key, value);
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }
}
