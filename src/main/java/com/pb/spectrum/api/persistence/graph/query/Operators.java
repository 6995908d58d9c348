/*
 * Makes each kind of Operator as an anonymous class or a lambda that only holds its arguments;
 * nothing is checked or evaluated here. Composite and not take other operators, so a WHERE
 * condition is a tree; e.g. composite("AND", eq(a, b), not(field(f, "IS NULL"))) nests three
 * levels.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.Arrays;
import java.util.List;

/**
 * Makes the operators of {@link Operator}.
 */
public final class Operators {

  /**
   * Never instantiated; only the static factories are used.
   */
  private Operators() {
  }

  public static Operator eq(Operand left, Operand right) {
    return new Operator.ComparisonOperator() {
      public Operand getLeftSide() {
        return left;
      }

      public String getOperator() {
        // Equality is the only comparison this class builds.
        return "=";
      }

      public Operand getRightSide() {
        return right;
      }
    };
  }

  /** Joins the operators with comparator, "AND" or "OR". */
  public static Operator composite(String comparator, Operator... operators) {
    // Wrapped once, so getOperators always returns the same fixed-size list over the varargs
    // array; no operators give an empty list.
    List<Operator> list = Arrays.asList(operators);
    return new Operator.CompositeOperator() {
      public String getComparator() {
        return comparator;
      }

      public List<Operator> getOperators() {
        return list;
      }
    };
  }

  public static Operator not(Operator operator) {
    // NotOperator has a single abstract method, so the cast makes the lambda implement it.
    return (Operator.NotOperator) () -> operator;
  }

  /** A test of a field, such as "IS NULL". */
  public static Operator field(Operands.FieldOperand field, String operator) {
    // The operator text is kept as given, e.g. "IS NULL", and is not validated.
    return new Operator.FieldOperator() {
      public Operands.FieldOperand getField() {
        return field;
      }

      public String getOperator() {
        return operator;
      }
    };
  }

  /** A test of a variable, such as "IS NULL". */
  public static Operator alias(Operands.AliasOperand alias, String operator) {
    return new Operator.AliasOperator() {
      public Operands.AliasOperand getAlias() {
        return alias;
      }

      public String getOperator() {
        return operator;
      }
    };
  }

  public static Operator in(Operand left, Operand right) {
    return new Operator.InOperator() {
      public Operand getLeftSide() {
        return left;
      }

      public Operand getRightSide() {
        return right;
      }
    };
  }

  /**
   * The direction is a graph Direction, so BOTH is allowed alongside INCOMING and OUTGOING.
   */
  public static Operator hasRelationship(Operands.AliasOperand alias, Direction direction, String relationshipType) {
    return new Operator.HasRelationshipOperator() {
      public Operands.AliasOperand getAlias() {
        return alias;
      }

      public Direction getDirection() {
        return direction;
      }

      public String getRelationshipType() {
        return relationshipType;
      }
    };
  }
}
