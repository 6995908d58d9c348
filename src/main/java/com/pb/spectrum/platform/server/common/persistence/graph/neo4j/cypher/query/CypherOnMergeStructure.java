/*
 * Holds the property assignments of one ON CREATE or ON MATCH block and renders them as a SET list
 * with named parameters. Each conditionalSet call stores an equality from an alias to a value.
 * onMatch and returnValue go back to the parent so the fluent chain can continue there. emit
 * writes the block keyword chosen by the write type, then each assignment as key = $name,
 * registering each value in the EmitterContext.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.OnMergeSet;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Supports the 'onMatch' and 'onCreate' form of adding properties to a node.
 */
class CypherOnMergeStructure implements GraphStatement, OnMergeSet, Emitter {

    /**
     * Receives onMatch and returnValue calls, and is not part of equality.
     */
    private OnMergeSet parent;
    /**
     * Create emits ON CREATE and Merge emits ON MATCH. Any other value makes emit throw
     * IllegalArgumentException.
     */
    private CypherWriteType writeType;
    private List<Operator.ComparisonOperator> sets = new ArrayList<>();

    CypherOnMergeStructure(OnMergeSet parent, CypherWriteType writeType) {

        this.parent = parent;
        this.writeType = writeType;
    }

    @Override
    public OnMergeSet conditionalSet(Operands.AliasOperand field, Object value) {
        // The value is always wrapped as a ValueOperand, which emit depends on when it casts the
        // right side.
        sets.add((Operator.ComparisonOperator) Operators.eq(field, Operands.value(value)));
        return this;
    }

    @Override
    public OnMergeSet onMatch() {
        return parent.onMatch();
    }



    @Override
    public Return returnValue(Result... aliases) {
		return parent.returnValue(aliases);
	}

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {

            // With no sets, only the keyword and SET are written.
            switch (writeType) {
                case Create:
                    builder.append(" ON CREATE ");
                    break;
                case Merge:
                    builder.append(" ON MATCH ");
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported write type for OnMerge: " + writeType);
            }

            builder.append("SET ");

            boolean isFirst = true;
            for (Operator.ComparisonOperator set : sets) {
                if (!isFirst) {
                    builder.append(", ");
                }

                // The name comes from the number of parameters already in the context. With two
                // registered, the first assignment becomes $param2, and setParameter below
                // registers it before the next name is built.
                String parameterName = "param" + context.getParameters().size();

                Operands.AliasOperand fieldOperand = (Operands.AliasOperand)set.getLeftSide();
                Operands.ValueOperand valueOperand = (Operands.ValueOperand)set.getRightSide();

                String keyName;
                // A FieldOperand targets alias.property, with the property name passed through
                // CypherUtils.formatFieldName. Any other alias operand is written as the bare
                // alias.
                if (fieldOperand instanceof Operands.FieldOperand) {
                    Operands.FieldOperand field = (Operands.FieldOperand)fieldOperand;
                    keyName = field.getAlias() + "." + CypherUtils.formatFieldName(field.getName());
                } else {
                    keyName = fieldOperand.getAlias();
                }


                builder.append(keyName)
                        .append(" = ")
                        .append("$")
                        .append(parameterName);

                // The value is bound as a parameter rather than written into the query text.
                context.setParameter(parameterName, valueOperand.getValue());
                isFirst = false;
            }

    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherOnMergeStructure that = (CypherOnMergeStructure) o;
        return writeType == that.writeType &&
                Objects.equals(sets, that.sets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(writeType, sets);
    }

    @Override
    public String toString() {
        return "CypherOnMergeStructure{" +
                ", writeType=" + writeType +
                ", sets=" + sets +
                '}';
    }
}
