/*
 * Renders a boolean condition tree into Cypher text by dispatching on the operator's runtime type.
 * Composite and NOT operators recurse back into emitOperator. Comparison, IN, field and alias
 * operators hand their sides to CypherOperandEmitter, so literal values become $paramN entries in
 * the shared EmitterContext. The relationship-existence test writes a path pattern straight from
 * the alias and relationship type and uses no parameters. Unknown operator types, and null, raise
 * UnsupportedOperationException.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

class CypherOperatorEmitter {

    static void emitOperator(Operator operator, StringBuilder builder, EmitterContext context) {
        if (operator instanceof Operator.ComparisonOperator) {
            emitComparisonOperator((Operator.ComparisonOperator) operator, builder, context);
        } else if (operator instanceof Operator.CompositeOperator) {
            emitCompositeOperator((Operator.CompositeOperator) operator, builder, context);
        } else if (operator instanceof Operator.NotOperator) {
            emitNotOperator((Operator.NotOperator) operator, builder, context);
        } else if (operator instanceof Operator.FieldOperator) {
            emitFieldOperator((Operator.FieldOperator) operator, builder, context);
        } else if (operator instanceof Operator.AliasOperator) {
            emitAliasFieldOperator((Operator.AliasOperator) operator, builder, context);
        } else if (operator instanceof Operator.InOperator) {
            emitInOperator((Operator.InOperator) operator, builder, context);
        } else if (operator instanceof Operator.HasRelationshipOperator) {
            emitHasRelationshipOperator((Operator.HasRelationshipOperator) operator, builder);
        } else {
            throw new UnsupportedOperationException("Unsupported operation type: " + operator);
        }
    }

    /**
     * Joins the sub-operators with the composite's comparator, padded by spaces, and brackets the
     * whole group. For example, with comparator AND this gives "(a.x = $param0 AND b.y =
     * $param1)"; with no sub-operators it emits "()".
     */
    private static void emitCompositeOperator(Operator.CompositeOperator operator, StringBuilder builder, EmitterContext context) {
        builder.append("(");
        boolean isFirst = true;
        for (Operator subOperator : operator.getOperators()) {
            if (!isFirst) {
                builder.append(" ").append(operator.getComparator()).append(" ");
            }
            emitOperator(subOperator, builder, context);
            isFirst = false;
        }
        builder.append(")");
    }

    /**
     * Emits "left op right" with the operator's string form between single spaces. The left side
     * is emitted first, so its values take lower parameter numbers than the right side's.
     */
    private static void emitComparisonOperator(Operator.ComparisonOperator operator, StringBuilder builder, EmitterContext context) {
        CypherOperandEmitter.emitOperand(operator.getLeftSide(), builder, context);
        builder.append(" ").append(operator.getOperator()).append(" ");
        CypherOperandEmitter.emitOperand(operator.getRightSide(), builder, context);
    }

    /**
     * The parentheses keep the negation applied to the whole inner condition, e.g. "NOT (a.x =
     * $param0 OR a.y = $param1)".
     */
    private static void emitNotOperator(Operator.NotOperator operator, StringBuilder builder, EmitterContext context) {
        builder.append("NOT ")
                .append("(");
        emitOperator(operator.getOperator(), builder, context);
        builder.append(")");
    }

    /**
     * Postfix form: the field is followed by its operator text, as in "n.name IS NULL".
     */
    private static void emitFieldOperator(Operator.FieldOperator operator, StringBuilder builder, EmitterContext context) {
        CypherOperandEmitter.emitOperand(operator.getField(), builder, context);
        builder.append(" ").append(operator.getOperator());
    }

    /**
     * Same postfix form as a field operator, but applied to a bare alias.
     */
    private static void emitAliasFieldOperator(Operator.AliasOperator operator, StringBuilder builder, EmitterContext context) {
        CypherOperandEmitter.emitOperand(operator.getAlias(), builder, context);
        builder.append(" ").append(operator.getOperator());
    }

    private static void emitInOperator(Operator.InOperator operator, StringBuilder builder, EmitterContext context) {
        CypherOperandEmitter.emitOperand(operator.getLeftSide(), builder, context);
        builder.append(" IN ");
        CypherOperandEmitter.emitOperand(operator.getRightSide(), builder, context);
    }

    /**
     * Builds an anonymous path pattern from the alias. For alias n and type KNOWS, INCOMING gives
     * "(n)<-[:KNOWS]-()", OUTGOING gives "(n)-[:KNOWS]->()", and any other direction leaves the
     * pattern undirected as "(n)-[:KNOWS]-()". The type is written as given, not as a parameter.
     */
    private static void emitHasRelationshipOperator(Operator.HasRelationshipOperator operator, StringBuilder builder) {
        Direction direction = operator.getDirection();
        builder.append("(").append(operator.getAlias().getAlias()).append(")");
        if (direction == Direction.INCOMING) {
            builder.append("<");
        }
        builder.append("-[:").append(operator.getRelationshipType()).append("]-");
        if (direction == Direction.OUTGOING) {
            builder.append(">");
        }
        builder.append("()");
    }

}
