package com.pb.spectrum.api.persistence.graph.query;

import java.util.Arrays;
import java.util.List;

/**
 * The items of RETURN and WITH, and the one way to make each; {@link NamedResult#as} names one.
 */
public final class Results {

  /**
   * Holds only static factories, so it is never instantiated.
   */
  private Results() {
  }

  public static AliasResult alias(String alias) {
    return new AliasResult(alias);
  }

  public static FieldResult field(String alias, String fieldName) {
    return new FieldResult(alias, fieldName);
  }

  public static IdResult id(String alias) {
    return new IdResult(alias);
  }

  public static LabelResult label(String alias) {
    return new LabelResult(alias);
  }

  /**
   * Arrays.asList wraps the caller's array, so the list is fixed size and writes through to that
   * array.
   */
  public static CollectResult collect(AliasResult... results) {
    return new CollectResult(Arrays.asList(results));
  }

  /**
   * The operand may be null; with COUNT this prints count(*), which counts rows.
   */
  public static AggregateResult aggregate(AggregateResult.CalculationType calculationType, Operand operand) {
    return new AggregateResult(calculationType, operand);
  }

  /** A result that may be returned under a name of its own. */
  public abstract static class NamedResult implements Result {
    /**
     * Null until as is called.
     */
    private String as;

    /**
     * Changes this result and returns it, so it can be named where it is built; a second call
     * replaces the first name.
     */
    public Result as(String as) {
      this.as = as;
      return this;
    }

    public String getAs() {
      return as;
    }
  }

  /** A variable. */
  public static final class AliasResult extends NamedResult {
    private final String alias;

    /**
     * The constructors are package-private, so results are made only through the factories above.
     */
    AliasResult(String alias) {
      this.alias = alias;
    }

    public String getAlias() {
      return alias;
    }
  }

  /** A property of a variable. */
  public static final class FieldResult extends NamedResult {
    private final String alias;
    private final String fieldName;

    FieldResult(String alias, String fieldName) {
      this.alias = alias;
      this.fieldName = fieldName;
    }

    public String getAlias() {
      return alias;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  /** The database id of a variable. */
  public static final class IdResult extends NamedResult {
    private final String alias;

    IdResult(String alias) {
      this.alias = alias;
    }

    public String getAlias() {
      return alias;
    }
  }

  /** The labels of a vertex. */
  public static final class LabelResult extends NamedResult {
    private final String alias;

    LabelResult(String alias) {
      this.alias = alias;
    }

    public String getAlias() {
      return alias;
    }
  }

  /** The variables collected into one list per row. */
  public static final class CollectResult extends NamedResult {
    private final List<AliasResult> results;

    CollectResult(List<AliasResult> results) {
      this.results = results;
    }

    public List<AliasResult> getResults() {
      return results;
    }
  }

  /** An aggregation of an operand; COUNT without one counts the rows. */
  public static final class AggregateResult extends NamedResult {
    public enum CalculationType {
      MIN, MAX, AVG, SUM, DISTINCT, COUNT
    }

    private final CalculationType calculationType;
    private final Operand operand;

    AggregateResult(CalculationType calculationType, Operand operand) {
      this.calculationType = calculationType;
      this.operand = operand;
    }

    public CalculationType getCalculationType() {
      return calculationType;
    }

    public Operand getOperand() {
      return operand;
    }
  }
}
