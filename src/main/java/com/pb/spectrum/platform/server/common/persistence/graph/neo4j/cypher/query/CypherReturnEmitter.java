/*
 * Appends the ORDER BY, SKIP and LIMIT tail of a return. Each part appears only when set; for
 * example, one descending field plus limit 10 gives " ORDER BY n.name DESC LIMIT 10".
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherUtils;

import java.util.Collection;

class CypherReturnEmitter {

    public static void emit(Collection<OrderBy> orderBy, long skip, long limit, StringBuilder builder) {
        if (orderBy != null && orderBy.size() > 0) {
            builder.append(" ORDER BY ");
            boolean isFirst = true;
            for ( OrderBy order : orderBy ) {
                if (!isFirst) {
                    builder.append(", ");
                }
                if (order.getOperand() != null) {
                    // An explicit operand takes precedence over the plain field.
                    CypherOperandEmitter.emitOperand(order.getOperand(), builder, null);
                } else {
                    Operands.FieldOperand field = order.getField();
                    String fieldName = CypherUtils.formatFieldName(field.getName());
                    builder.append(field.getAlias()).append(".").append(fieldName);
                }
                if (!order.isAscending()) {
                    builder.append(" DESC");
                }
                isFirst = false;
            }
        }
        // Zero, which is the default, and negative values add no SKIP.
        if (skip > 0) {
            builder.append(" SKIP ").append(skip);
        }
        // Integer.MAX_VALUE - 1 is CypherTransition's default limit, so that value and any larger
        // one add no LIMIT.
        if (limit < Integer.MAX_VALUE - 1) {
            builder.append(" LIMIT ").append(limit);
        }
    }
}
