/*
 * A RETURN clause: emits " RETURN " and then the shared transition output, which is the result
 * list followed by any ORDER BY, SKIP and LIMIT.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.Arrays;

class CypherReturn extends CypherTransition implements Return, Emitter {

    /**
     * Arrays.asList keeps the given order, which becomes the order of the returned columns.
     */
    CypherReturn(Result... results) {
        super(Arrays.asList(results));
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        builder.append(" ");
        builder.append("RETURN ");
        super.emit(builder, context);
    }

}
