package com.pb.spectrum.api.persistence.graph.query;

/**
 * The bounds of a variable-length edge; either may be null for no bound.
 */
public final class Length {

  private final Integer min;
  private final Integer max;

  Length(Integer min, Integer max) {
    this.min = min;
    this.max = max;
  }

  public Integer getMin() {
    return min;
  }

  public Integer getMax() {
    return max;
  }
}
