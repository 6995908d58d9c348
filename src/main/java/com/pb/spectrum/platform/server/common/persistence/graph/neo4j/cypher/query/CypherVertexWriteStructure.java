/*
 * Writes one vertex pattern in parentheses for a write statement: first the alias, then the labels
 * unless the context already knows the alias, then the properties unless the reference carries an
 * id.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.Objects;

class CypherVertexWriteStructure extends CypherWriteStructure implements Emitter {

    private String alias;
    private VertexRef vertexRef;

    CypherVertexWriteStructure(GraphStatement parent, String alias, VertexRef vertexRef) {
        super(parent);
        this.alias = alias;
        this.vertexRef = vertexRef;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        builder.append("(");
        // A null or empty alias writes no variable name, so the pattern starts directly with
        // labels or properties.
        if (alias != null && !alias.isEmpty()) {
            builder.append(alias);
        }
        // An alias already bound in the context is written by name alone. For example, a known
        // alias n gives (n), while an unknown n labelled Person gives (n:Person) before any
        // properties.
        if (!context.containsAlias(alias)) {
            vertexRef.getLabels().forEach(label -> builder.append(":").append(label));
        }
        // When the reference has an id, no properties are written inside the parentheses.
        if (vertexRef.getId() == null) {
            CypherPropertiesEmitter.emit(vertexRef.getProperties(), builder, context);
        }
        builder.append(")");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherVertexWriteStructure that = (CypherVertexWriteStructure) o;
        return Objects.equals(alias, that.alias) &&
                Objects.equals(vertexRef, that.vertexRef);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alias, vertexRef);
    }

    @Override
    public String toString() {
        return "CypherVertexWriteStructure{" +
                "alias='" + alias + '\'' +
                ", vertexRef=" + vertexRef +
                '}';
    }
}
