/*
 * Renders the comma-separated list of items after RETURN by dispatching each Result on its runtime
 * type. Field, id, labels, collect and aggregate results are written directly from their aliases,
 * with an optional " AS name" suffix. Only aggregate operands go through CypherOperandEmitter and
 * can add parameters. Emission first clears the context's alias set and then re-registers each
 * plain alias result, so later containsAlias checks see just those aliases. Unknown result or
 * aggregation types raise IllegalArgumentException.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.List;

class CypherResultEmitter {
    /**
     * These are function names written into the Cypher text. They also select the branch in
     * emitAggregation, so the two must stay in step.
     */
    private static final String DISTINCT = "distinct";

    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String AVG = "avg";
    private static final String SUM = "sum";
    private static final String COUNT = "count";


    /**
     * An empty list emits nothing after the caller's keyword.
     */
    public static void emit(List<Result> returns, StringBuilder builder, EmitterContext context) {
        // Clearing first means aliases registered by earlier clauses no longer count; only those
        // added during this call remain.
        context.clearAliases();
        boolean isFirst = true;
        for ( Result result : returns ) {
            if (!isFirst) {
                builder.append(", ");
            }
            emitResult(result, builder, context);
            isFirst = false;
        }
    }

    private static void emitResult(Result result, StringBuilder builder, EmitterContext context) {
        if (result instanceof Results.FieldResult) {
            emitFieldResult((Results.FieldResult) result, builder);
        } else if (result instanceof Results.AliasResult) {
            emitAliasResult((Results.AliasResult) result, builder, context);
        } else if (result instanceof Results.CollectResult) {
            emitCollectResult((Results.CollectResult) result, builder, context);
        } else if (result instanceof Results.IdResult) {
            emitIdResult((Results.IdResult) result, builder);
        } else if (result instanceof Results.LabelResult) {
            emitLabelResult((Results.LabelResult) result, builder);
        } else if (result instanceof Results.AggregateResult) {
            emitAggregateResult((Results.AggregateResult) result, builder, context);
        } else {
            throw new IllegalArgumentException("Unsupported result type: " + result);
        }
    }

    private static void emitAliasResult(Results.AliasResult result, StringBuilder builder, EmitterContext context) {
        builder.append(result.getAlias());
        // Registering the alias marks it as already bound for whatever is emitted next with this
        // context.
        context.addAlias(result.getAlias());
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    /**
     * Emits one list per row. For example, results a and b with "as" set to pair give "COLLECT([a,
     * b]) AS pair". Only the aliases are written, so any "as" on the inner results is ignored, and
     * those aliases are not registered in the context.
     */
    private static void emitCollectResult(Results.CollectResult result, StringBuilder builder, EmitterContext context) {
        builder.append("COLLECT([");
        boolean first = true;
        for (Results.AliasResult aliasResult : result.getResults() ) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(aliasResult.getAlias());
            first = false;
        }
        builder.append("])");
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    private static void emitIdResult(Results.IdResult result, StringBuilder builder) {
        builder.append("id").append("(").append(result.getAlias()).append(")");
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    private static void emitLabelResult(Results.LabelResult result, StringBuilder builder) {
        // Emits Cypher's labels() function over the alias, e.g. "labels(n) AS l" when "as" is l.
        builder.append("labels").append("(").append(result.getAlias()).append(")");
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    private static void emitFieldResult(Results.FieldResult result, StringBuilder builder) {
        // Written as alias.fieldName, e.g. "n.name AS name" when "as" is name.
        builder.append(result.getAlias()).append(".").append(result.getFieldName());
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    private static void emitAggregateResult(Results.AggregateResult result, StringBuilder builder, EmitterContext context) {
        // The case labels are constants of the calculation-type enum. Each one maps to the
        // same-named String constant that emitAggregation switches on.
        switch (result.getCalculationType()) {
            case MIN:
                emitAggregation(MIN, result.getOperand(), builder, context);
                break;
            case MAX:
                emitAggregation(MAX, result.getOperand(), builder, context);
                break;
            case AVG:
                emitAggregation(AVG, result.getOperand(), builder, context);
                break;
            case SUM:
                emitAggregation(SUM, result.getOperand(), builder, context);
                break;
            case DISTINCT:
                emitAggregation(DISTINCT, result.getOperand(), builder, context);
                break;
            case COUNT:
                // With no operand the count covers all rows and is emitted as "count(*)".
                if (result.getOperand() == null) {
                    emitAggregation(COUNT, null, builder, context);
                } else {
                    emitAggregation(COUNT, result.getOperand(), builder, context);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported aggregation type: " + result.getCalculationType());
        }
        // The alias suffix follows every aggregation, e.g. "max(n.age) AS oldest".
        if (result.getAs() != null) {
            builder.append(" AS ").append(result.getAs());
        }
    }

    /**
     * Wraps the operand in the named function, e.g. "sum(n.amount)". DISTINCT is instead written
     * as a prefix keyword with no parentheses, e.g. "DISTINCT n.name".
     */
    private static void emitAggregation(String aggregation, Operand operand, StringBuilder builder, EmitterContext context) {
        switch (aggregation) {
            case DISTINCT:
                builder.append("DISTINCT").append(" ");
                CypherOperandEmitter.emitOperand(operand, builder, context);
                break;

            case COUNT:
                builder.append(aggregation).append("(");
                if (operand == null) {
                    builder.append("*");
                } else {
                    CypherOperandEmitter.emitOperand(operand, builder, context);
                }
                builder.append(")");
                break;

            default:
                builder.append(aggregation).append("(");
                CypherOperandEmitter.emitOperand(operand, builder, context);
                builder.append(")");
                break;
        }
    }
}
