/*
 * Empty abstract Emitter base whose package-private constructor limits subclasses to this package.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;

abstract class CypherMatchClause implements Emitter {

	CypherMatchClause() {
	}
}
