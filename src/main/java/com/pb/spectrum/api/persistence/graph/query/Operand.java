package com.pb.spectrum.api.persistence.graph.query;

/**
 * A value in an expression: an alias, a field, a bound value, a calculation...
 */
public interface Operand {
}
