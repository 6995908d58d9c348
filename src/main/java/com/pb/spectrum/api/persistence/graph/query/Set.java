/*
 * Each write clause yields a WriteGraphStatement, so writes chain before an optional return.
 */
package com.pb.spectrum.api.persistence.graph.query;

/**
 * The write clauses: SET, DELETE, REMOVE and FOREACH.
 */
public interface Set extends GraphStatement {

  WriteGraphStatement set(Operands.AliasOperand field, Object value);

  /**
   * Unlike the plain-value overload, this takes an operand, such as a calculation over other
   * fields.
   */
  WriteGraphStatement set(Operands.AliasOperand field, Operand operand);

  WriteGraphStatement delete(boolean detach, Results.AliasResult... aliases);

  WriteGraphStatement remove(Operands.FieldOperand field);

  WriteGraphStatement foreach(String collection, String variable, GraphStatement statement);
}
