/*
 * Wraps a single vertex criteria as a match clause. Emitting casts the criteria to the general
 * Criteria type and hands it to CypherMatchClauseEmitter, which writes into the caller's builder
 * using the same context.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.Objects;

class CypherVertexMatchClause extends CypherMatchClause {

    private VertexCriteria vertexCriteria;

    CypherVertexMatchClause(VertexCriteria vertexCriteria) {
        this.vertexCriteria = vertexCriteria;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        // The cast only widens the field to the Criteria parameter type; all of the text comes
        // from the shared emitter.
        CypherMatchClauseEmitter.emit((Criteria) vertexCriteria, builder, context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherVertexMatchClause that = (CypherVertexMatchClause) o;
        // Equality rests on the criteria alone, and two null criteria count as equal.
        return Objects.equals(vertexCriteria, that.vertexCriteria);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vertexCriteria);
    }

    @Override
    public String toString() {
        return "CypherVertexMatchClause{" +
                "vertexCriteria=" + vertexCriteria +
                '}';
    }
}
