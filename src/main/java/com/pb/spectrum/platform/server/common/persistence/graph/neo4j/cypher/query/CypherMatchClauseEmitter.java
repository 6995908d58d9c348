/*
 * Renders match criteria as a Cypher pattern. The public emit walks the element criteria in order
 * and appends each pattern with no separator. A vertex becomes a parenthesised node pattern and,
 * when it carries an edge, is followed by that edge and the edge's target vertex, so nested
 * criteria give a chain like (a)-[r]->(b)-[s]->(c). Property maps for vertices and edges go
 * through CypherPropertiesEmitter with the same EmitterContext.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.EdgeCriteria;
import com.pb.spectrum.api.persistence.graph.query.ElementCriteria;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

class CypherMatchClauseEmitter {

	private static final String LEFT_OUT = "-[";
	private static final String LEFT_IN = "<-[";
	private static final String LEFT_BOTH = "-[";

	private static final String RIGHT_OUT = "]->";
	private static final String RIGHT_IN = "]-";
	private static final String RIGHT_BOTH = "]-";

	public static void emit(Criteria criteria, StringBuilder builder, EmitterContext context) {

		for (ElementCriteria elementCriteria : criteria.getCriteria()) {
			switch (elementCriteria.getType()) {
				case Vertex:
					emit((VertexCriteria)elementCriteria, builder, context);
					break;
				case Edge:
					emit((EdgeCriteria)elementCriteria, builder, context);
					break;
				default:
					// Any other element type stops emission with UnsupportedOperationException,
					// and text already appended stays in the builder.
					throw new UnsupportedOperationException("Unsupported match criteria type: " + elementCriteria.getType());
			}
		}
	}

	private static void emit(VertexCriteria vertexCriteria, StringBuilder builder, EmitterContext context) {
		builder.append("(");
		if (vertexCriteria.getAlias() != null)
			builder.append(vertexCriteria.getAlias());

		// Each label gets its own colon, so labels Person and Admin give (n:Person:Admin.
		if (vertexCriteria.getLabels() != null &&  vertexCriteria.getLabels().size() > 0 )
			vertexCriteria.getLabels().forEach( label -> builder.append(":").append(label));

		/*
		 * Emit cypher properties
		 */
		CypherPropertiesEmitter.emit(vertexCriteria.getProperties(), builder, context);

		builder.append(")");

		/*
		 * Emit nested edge and vertex clause
		 */
		EdgeCriteria edgeCriteria = vertexCriteria.getEdge();

		if (edgeCriteria != null) {
			emit(edgeCriteria, builder, context);
			emit(edgeCriteria.getVertex(), builder, context);
		}

	}

	private static void emit(EdgeCriteria edgeCriteria, StringBuilder builder, EmitterContext context) {

		/*
		 * Emit opening edge verbiage
		 */
		switch (edgeCriteria.getDirection()) {
			case OUTGOING:
				builder.append(LEFT_OUT);
				break;
			case INCOMING:
				builder.append(LEFT_IN);
				break;
			case BOTH:
				builder.append(LEFT_BOTH);
				break;
		}

		/*
		 * Emit edge alias
		 */
		if (edgeCriteria.getAlias() != null)
			builder.append(edgeCriteria.getAlias());

		// Several labels share one colon and are joined by a pipe, so KNOWS and LIKES give
		// :KNOWS|LIKES.
		if (edgeCriteria.getLabels() != null && edgeCriteria.getLabels().size() > 0) {
			builder.append(":");
			boolean isFirst = true;
			for (String relationship : edgeCriteria.getLabels()) {
				if (!isFirst) {
					builder.append("|");
				}
				builder.append(relationship);
				isFirst = false;
			}
		}

		// A length adds a variable-length marker: min 1 and max 3 give *1..3, only min 2 gives
		// *2.., only max 5 gives *..5, and neither gives a bare *.
		Length length = edgeCriteria.getLength();
		if (length != null) {
			builder.append("*");

			Integer min = length.getMin();
			Integer max = length.getMax();

			if (min != null || max != null) {
				if (min != null)
					builder.append(min);
				builder.append(".").append(".");
				if (max != null)
					builder.append(max);
			}
		}

		CypherPropertiesEmitter.emit(edgeCriteria.getProperties(), builder, context);

		// The closing piece matches the opening one, so INCOMING wraps the edge as <-[...]- and
		// OUTGOING as -[...]->.
		switch (edgeCriteria.getDirection()) {
			case OUTGOING:
				builder.append(RIGHT_OUT);
				break;
			case INCOMING:
				builder.append(RIGHT_IN);
				break;
			case BOTH:
				builder.append(RIGHT_BOTH);
				break;
		}
	}
}
