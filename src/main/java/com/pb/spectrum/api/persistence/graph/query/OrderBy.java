/*
 * One ORDER BY key: any operand with its direction, made only through by.
 */
package com.pb.spectrum.api.persistence.graph.query;

/**
 * One sort key of ORDER BY.
 */
public final class OrderBy {

  private final Operand operand;
  private final boolean ascending;

  private OrderBy(Operand operand, boolean ascending) {
    this.operand = operand;
    this.ascending = ascending;
  }

  public static OrderBy by(Operand operand, boolean ascending) {
    return new OrderBy(operand, ascending);
  }

  public Operand getOperand() {
    return operand;
  }

  /**
   * Returns the operand only when it is a FieldOperand, otherwise null; e.g. by(id("n"),
   * true).getField() is null, while getOperand still returns the IdOperand.
   */
  public Operands.FieldOperand getField() {
    return operand instanceof Operands.FieldOperand ? (Operands.FieldOperand) operand : null;
  }

  public boolean isAscending() {
    return ascending;
  }
}
