/*
 * Static factories for every operand kind used in conditions, SET values and sort keys. The
 * constructors are package-private, so outside code gets operands only from these methods. Each
 * operand holds final references to its parts. Operator, trim and toLower wrap other operands, so
 * one expression becomes a tree; e.g. trim(field("n", "name")) nests a FieldOperand in a
 * TrimOperand.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The operands of expressions, and the one way to make each.
 */
public final class Operands {

  /**
   * Never instantiated; only the static factories are used.
   */
  private Operands() {
  }

  public static AliasOperand alias(String alias) {
    return new AliasOperand(alias);
  }

  /**
   * FieldOperand extends AliasOperand, so a field is accepted wherever an AliasOperand is, such as
   * Set.set or OnMergeSet.conditionalSet.
   */
  public static FieldOperand field(String alias, String name) {
    return new FieldOperand(alias, name);
  }

  public static IdOperand id(String alias) {
    return new IdOperand(alias);
  }

  public static ValueOperand value(Object value) {
    return new ValueOperand(value);
  }

  /**
   * The collection is stored by reference, so later changes to it show through the operand.
   */
  public static ValuesOperand values(Collection<?> values) {
    return new ValuesOperand(values);
  }

  public static OperatorOperand operator(OperatorOperand.Type type, Operand... operands) {
    // The operands stay in the order given, in a fixed-size list backed by the varargs array; e.g.
    // operator(SUBTRACT, field("n", "a"), value(1)) holds [field, value], and no operands give an
    // empty list.
    return new OperatorOperand(type, Arrays.asList(operands));
  }

  public static TrimOperand trim(Operand operand) {
    return new TrimOperand(operand);
  }

  public static ToLowerOperand toLower(Operand operand) {
    return new ToLowerOperand(operand);
  }

  /** A variable of the statement: a vertex, an edge or a value. */
  public static class AliasOperand implements Operand {
    /**
     * The class is not final because FieldOperand extends it.
     */
    private final String alias;

    AliasOperand(String alias) {
      this.alias = alias;
    }

    public String getAlias() {
      return alias;
    }
  }

  /** A property of a variable. */
  public static final class FieldOperand extends AliasOperand {
    private final String name;

    FieldOperand(String alias, String name) {
      super(alias);
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /** The database id of a variable. */
  public static final class IdOperand implements Operand {
    /**
     * IdOperand does not extend AliasOperand, so it cannot be passed where an AliasOperand is
     * required.
     */
    private final String alias;

    IdOperand(String alias) {
      this.alias = alias;
    }

    public String getAlias() {
      return alias;
    }
  }

  /** A value bound as a parameter. */
  public static final class ValueOperand implements Operand {
    private final Object value;

    ValueOperand(Object value) {
      this.value = value;
    }

    public Object getValue() {
      return value;
    }
  }

  /** A list of values bound as one parameter. */
  public static final class ValuesOperand implements Operand {
    private final Collection<?> value;

    ValuesOperand(Collection<?> value) {
      this.value = value;
    }

    public Collection<?> getValue() {
      return value;
    }
  }

  /** An arithmetic calculation over operands. */
  public static final class OperatorOperand implements Operand {
    /**
     * The four arithmetic kinds a calculation can take; each one applies to the whole operand
     * list.
     */
    public enum Type {
      ADD, SUBTRACT, MULTIPLY, DIVIDE
    }

    private final Type type;
    private final List<Operand> operands;

    OperatorOperand(Type type, List<Operand> operands) {
      this.type = type;
      this.operands = operands;
    }

    public Type getType() {
      return type;
    }

    public List<Operand> getOperands() {
      return operands;
    }
  }

  /** TRIM of a string operand. */
  public static final class TrimOperand implements Operand {
    /**
     * The wrapped operand may itself be any operand, including another trim or a calculation.
     */
    private final Operand operand;

    TrimOperand(Operand operand) {
      this.operand = operand;
    }

    public Operand getOperand() {
      return operand;
    }
  }

  /** toLower of a string operand. */
  public static final class ToLowerOperand implements Operand {
    private final Operand operand;

    ToLowerOperand(Operand operand) {
      this.operand = operand;
    }

    public Operand getOperand() {
      return operand;
    }
  }
}
