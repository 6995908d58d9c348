/*
 * Lets any place that needs a GraphStatement add no Cypher text at all, leaving the shared builder
 * exactly as it was.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

/**
 * A graph statement that emits nothing.
 */
class EmptyGraphStatement implements GraphStatement, Emitter {

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        //Do nothing
    }
}
