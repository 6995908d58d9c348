/*
 * Writes one relationship pattern "(from:Labels)-[edge:Label {props}]->(to:Labels)", always
 * pointing from the start node to the end node. Node labels are added only when the context does
 * not already hold that alias, so an alias bound earlier is referred to by name alone. A null
 * alias leaves that node or relationship anonymous, e.g. "()".
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

class CypherRelationshipEmitter {
    private static final String LEFT_OUT = "-[";
    private static final String RIGHT_OUT = "]->";

    public static void emit(String fromAlias, String edgeAlias, String toAlias, Edge edge, StringBuilder builder, EmitterContext context) {
        builder.append("(");
        if (fromAlias != null) {
            builder.append(fromAlias);
        }
        // The start node's labels are appended one by one, e.g. ":Person:Employee".
        if (!context.containsAlias(fromAlias) && edge.getStart().getLabels() != null)edge.getStart().getLabels().forEach(label -> {
            builder.append(":").append(label);
        });
        builder.append(")");

        builder.append(LEFT_OUT);
        if (edgeAlias != null) {
            builder.append(edgeAlias);
        }
        if (edge.getLabel() != null) {
            builder.append(":").append(edge.getLabel());
        }
        // Edge properties go inside the brackets after the label and become parameters in the same
        // context.
        CypherPropertiesEmitter.emit(edge.getProperties(), builder, context);
        builder.append(RIGHT_OUT);

        builder.append("(");
        if (toAlias != null) {
            builder.append(toAlias);
        }
        if (!context.containsAlias(toAlias) && edge.getEnd().getLabels() != null) {
            edge.getEnd().getLabels().forEach((label) -> builder.append(":").append(label));
        }
        builder.append(")");
    }
}
