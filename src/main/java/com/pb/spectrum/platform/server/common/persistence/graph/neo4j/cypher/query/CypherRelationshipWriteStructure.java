/*
 * Holds the pieces of one relationship write (two node aliases, an edge alias and the Edge) and
 * emits them through CypherRelationshipEmitter. Equality, hashing and toString use only those four
 * values, not the parent statement. Two structures with the same aliases and edge therefore
 * compare equal even under different parents.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.Objects;

class CypherRelationshipWriteStructure extends CypherWriteStructure {
    private String fromAlias;
    private String edgeAlias;
    private String toAlias;
    private Edge edge;

    /**
     * Any of the aliases may be null, which makes the emitter leave that part of the pattern
     * anonymous.
     */
    CypherRelationshipWriteStructure(GraphStatement parent, String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        super(parent);
        this.fromAlias = fromAlias;
        this.edgeAlias = edgeAlias;
        this.toAlias = toAlias;
        this.edge = edge;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        // The output depends on the context's alias set, so it changes with which aliases earlier
        // parts of the statement registered.
        CypherRelationshipEmitter.emit(fromAlias, edgeAlias, toAlias, edge, builder, context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherRelationshipWriteStructure that = (CypherRelationshipWriteStructure) o;
        return Objects.equals(fromAlias, that.fromAlias) &&
                Objects.equals(edgeAlias, that.edgeAlias) &&
                Objects.equals(toAlias, that.toAlias) &&
                Objects.equals(edge, that.edge);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromAlias, edgeAlias, toAlias, edge);
    }

    @Override
    public String toString() {
        return "CypherRelationshipWriteStructure{" +
                "fromAlias='" + fromAlias + '\'' +
                ", edgeAlias='" + edgeAlias + '\'' +
                ", toAlias='" + toAlias + '\'' +
                ", edge=" + edge +
                '}';
    }
}
