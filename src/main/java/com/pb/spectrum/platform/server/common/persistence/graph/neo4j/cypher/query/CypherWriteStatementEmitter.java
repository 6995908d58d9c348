package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.WriteStatements;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherUtils;

import java.util.List;
import java.util.Set;

/**
 * Appends the SET, DELETE, REMOVE and FOREACH parts of a write statement in that order. Each part
 * starts with a space so it can follow earlier text directly.
 */
class CypherWriteStatementEmitter {

    public static void emit(List<Operator> sets, Set<Results.AliasResult> deletes, boolean detach, Set<Operands.FieldOperand> removes, Set<WriteStatements.ForeachStatement> foreaches, StringBuilder builder, EmitterContext context) {

        // A null or empty list of sets emits nothing. Entries are joined with ", ".
        if (sets != null && sets.size() > 0) {
            builder.append(" ");
            builder.append("SET ");

            boolean isFirst = true;

            for (Operator set : sets) {
                if (!isFirst) {
                    builder.append(", ");
                }
                CypherOperatorEmitter.emitOperator(set, builder, context);
                isFirst = false;
            }
        }

        // The delete set is emitted whenever it is non-null. Its iteration order decides the alias
        // order.
        if (deletes != null) {
            emitDelete(builder, detach, deletes);
        }

        if (removes != null) {
            builder.append(" ");
            builder.append("REMOVE ");

            boolean isFirst = true;

            for (Operands.FieldOperand remove : removes) {
                if (!isFirst) {
                    builder.append(", ");
                }

                // The field name goes through CypherUtils formatting, while the alias is written
                // unchanged, e.g. "n." followed by the formatted name.
                String fieldName = CypherUtils.formatFieldName(remove.getName());

                builder.append(remove.getAlias())
                        .append(".")
                        .append(fieldName);

                isFirst = false;
            }
        }

        if (foreaches != null) {
            for (WriteStatements.ForeachStatement statement : foreaches) {
                emitForeach(builder, statement);
            }
        }
    }

    private static void emitDelete(StringBuilder builder, boolean detach, Set<Results.AliasResult> deletes) {
        builder.append(" ");
        // With detach set, the output reads " DETACH DELETE a, b". Otherwise it reads " DELETE a,
        // b".
        if (detach) {
            builder.append("DETACH ");
        }
        builder.append("DELETE ");

        boolean isFirst = true;

        for (Results.AliasResult alias : deletes) {
            if (!isFirst) {
                builder.append(", ");
            }
            builder.append(alias.getAlias());
            isFirst = false;
        }
    }

    /**
     * Example: alias x over collection c with a nested delete of x gives " FOREACH(x IN c | DELETE
     * x)". The space after "|" comes from the nested part.
     */
    private static void emitForeach(StringBuilder builder, WriteStatements.ForeachStatement statement) {
        builder.append(" ");
        builder.append("FOREACH");

        builder.append("(");
        builder.append(statement.getAlias())
                .append(" IN ")
                .append(statement.getCollection());

        builder.append(" ");
        builder.append("|");

        emit(builder, statement.getStatement());

        builder.append(")");
    }

    /**
     * Only FOREACH and DELETE can be nested. Any other statement throws
     * UnsupportedOperationException. FOREACH may nest further FOREACH to any depth.
     */
    private static void emit(StringBuilder builder, GraphStatement statement) {
        if (statement instanceof WriteStatements.ForeachStatement) {
            WriteStatements.ForeachStatement foreachStatement = (WriteStatements.ForeachStatement) statement;
            emitForeach(builder, foreachStatement);
        } else if (statement instanceof WriteStatements.DeleteStatement) {
            WriteStatements.DeleteStatement deleteStatement = (WriteStatements.DeleteStatement) statement;
            emitDelete(builder, deleteStatement.isDetach(), deleteStatement.getResults());
        } else {
            throw new UnsupportedOperationException("Unsupported nested statement: " + statement);
        }

    }
}
