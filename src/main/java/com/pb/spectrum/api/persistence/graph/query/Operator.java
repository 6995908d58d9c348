package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.List;

/**
 * A condition of WHERE, or an assignment of SET. {@link Operators} makes each kind.
 */
public interface Operator {

  /** left operator right, such as a = b. */
  interface ComparisonOperator extends Operator {
    Operand getLeftSide();

    String getOperator();

    Operand getRightSide();
  }

  /** Conditions joined by one comparator, AND or OR. */
  interface CompositeOperator extends Operator {
    String getComparator();

    List<Operator> getOperators();
  }

  /** NOT of a condition. */
  interface NotOperator extends Operator {
    Operator getOperator();
  }

  /** A test of a field such as IS NULL. */
  interface FieldOperator extends Operator {
    Operands.FieldOperand getField();

    String getOperator();
  }

  /** A test of a variable such as IS NULL. */
  interface AliasOperator extends Operator {
    Operands.AliasOperand getAlias();

    String getOperator();
  }

  /** left IN a list. */
  interface InOperator extends Operator {
    Operand getLeftSide();

    Operand getRightSide();
  }

  /** The variable has an edge of the type in the direction. */
  interface HasRelationshipOperator extends Operator {
    Operands.AliasOperand getAlias();

    Direction getDirection();

    String getRelationshipType();
  }
}
