/*
 * Appends " WHERE " followed by the condition text from CypherOperatorEmitter. A null operator
 * appends nothing, so callers may pass an unset filter without checking it first.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

class CypherWhereEmitter {

    public static void emit(Operator whereOperator, StringBuilder builder, EmitterContext context) {
        if (whereOperator == null) {
            return;
        }
        builder.append(" ");
        builder.append("WHERE ");
        CypherOperatorEmitter.emitOperator(whereOperator, builder, context);
    }

}
