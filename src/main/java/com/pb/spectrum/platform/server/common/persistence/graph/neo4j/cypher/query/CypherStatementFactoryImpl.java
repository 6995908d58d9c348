package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherStatement;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherStatementFactory;

/**
 * Factory for creating CypherStatements.  This class transforms Statements made up of various builder structures
 * such as {@link Return}, {@link Match}, etc. into their Cypher string representation with variable parameters.
 *
 */
public class CypherStatementFactoryImpl implements CypherStatementFactory {

    @Override
    public CypherStatement create(GraphStatement graphStatement) {
      return buildStatement(graphStatement);
    }

    /**
     * Each statement gets a new context, so parameter numbering restarts at param0 and no
     * parameters carry over between statements.
     */
    private CypherStatement buildStatement(GraphStatement statement) {
        StringBuilder builder = new StringBuilder();
        EmitterContext context = new EmitterContext();
        // The statement must also implement Emitter; otherwise the cast throws ClassCastException.
        Emitter emitter = (Emitter) statement;
        emitter.emit(builder, context);
        return new CypherStatementImpl(builder.toString(), context.getParameters());
    }
}
