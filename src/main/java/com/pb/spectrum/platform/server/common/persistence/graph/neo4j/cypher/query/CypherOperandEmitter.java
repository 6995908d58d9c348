/*
 * Turns one query operand tree into Cypher expression text appended to a shared StringBuilder,
 * recursing into arithmetic, TRIM and toLower wrappers. Literal values never go into the text:
 * each is stored in the EmitterContext as a numbered parameter and referenced as $paramN, so the
 * same context must be used for the whole statement. Field names pass through
 * CypherUtils.formatFieldName before being joined to their alias. Any operand type not matched
 * below raises UnsupportedOperationException.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherUtils;

import java.util.HashMap;
import java.util.Map;

class CypherOperandEmitter {
    /**
     * Maps each arithmetic operator type to its infix Cypher symbol, padded with spaces so joined
     * operands read like "a.x + b.y".
     */
    private static final Map<Operands.OperatorOperand.Type, String> operatorMap;

    static {
        operatorMap = new HashMap<>();
        operatorMap.put(Operands.OperatorOperand.Type.ADD, " + ");
        operatorMap.put(Operands.OperatorOperand.Type.SUBTRACT, " - ");
        operatorMap.put(Operands.OperatorOperand.Type.MULTIPLY, " * ");
        operatorMap.put(Operands.OperatorOperand.Type.DIVIDE, " / ");
    }

    /**
     * Appends the Cypher form of the operand to the builder. Nested operands are emitted by
     * recursive calls that share the same builder and context, so parameter numbers keep rising
     * across the whole expression.
     */
    static void emitOperand(Operand operand, StringBuilder builder, EmitterContext context) {
        if (operand instanceof Operands.FieldOperand) {
            Operands.FieldOperand fieldOperand = (Operands.FieldOperand)operand;
            String fieldName = CypherUtils.formatFieldName(fieldOperand.getName());
            builder.append(fieldOperand.getAlias()).append(".").append(fieldName);
        } else if (operand instanceof Operands.AliasOperand) {
            Operands.AliasOperand aliasOperand = (Operands.AliasOperand) operand;
            builder.append(aliasOperand.getAlias());
        } else if (operand instanceof Operands.ValueOperand) {
            Operands.ValueOperand valueOperand = (Operands.ValueOperand)operand;
            // The parameter name comes from how many parameters the context already holds. For
            // example, with two already set the value is bound as param2 and written as $param2.
            String paramName = "param" + context.getParameters().size();
            context.setParameter(paramName, valueOperand.getValue());
            builder.append("$").append(paramName);
        } else if (operand instanceof Operands.ValuesOperand) {
            Operands.ValuesOperand valuesOperand = (Operands.ValuesOperand) operand;
            String paramName = "param" + context.getParameters().size();
            // A multi-value operand is bound as a single parameter, just as a single value is, so
            // the whole collection goes to Cypher as one parameter rather than being expanded into
            // the text.
            context.setParameter(paramName, valuesOperand.getValue());
            builder.append("$").append(paramName);
        } else if (operand instanceof Operands.OperatorOperand) {
            Operands.OperatorOperand operation = (Operands.OperatorOperand) operand;
            // The parentheses keep the operation grouped when it is nested. For example, ADD over
            // a.x and a value gives "(a.x + $param0)", and a single operand yields "(a.x)" with no
            // symbol.
            builder.append("(");
            String calc = operatorMap.get(operation.getType());
            boolean isFirst = true;
            for ( Operand op : operation.getOperands() ) {
                if (!isFirst) {
                    builder.append(calc);
                }
                emitOperand(op, builder, context);
                isFirst = false;
            }
            builder.append(")");
        } else if (operand instanceof Operands.IdOperand) {
            Operands.IdOperand idOperand = (Operands.IdOperand)operand;
            // Emits Cypher's id() function over the alias, e.g. "id(n)".
            builder.append("id").append("(").append(idOperand.getAlias()).append(")");
        } else if (operand instanceof Operands.TrimOperand) {
            Operands.TrimOperand trimOperand = (Operands.TrimOperand) operand;
            builder.append("TRIM").append("(");
            emitOperand(trimOperand.getOperand(), builder, context);
            builder.append(")");
        } else if (operand instanceof Operands.ToLowerOperand) {
            Operands.ToLowerOperand toLowerOperand = (Operands.ToLowerOperand) operand;
            builder.append("toLower").append("(");
            emitOperand(toLowerOperand.getOperand(), builder, context);
            builder.append(")");
        } else {
            // Null also reaches this branch, since instanceof is false for null, giving
            // "Unsupported operand type: null".
            throw new UnsupportedOperationException("Unsupported operand type: " + operand);
        }
    }

}
