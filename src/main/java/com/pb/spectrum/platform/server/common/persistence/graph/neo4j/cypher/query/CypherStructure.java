/*
 * Base for statement parts that emit Cypher and keep a reference to their owning statement.
 * getParent casts that statement to CypherMatchStructureStatement and throws ClassCastException
 * for any other type.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;

abstract class CypherStructure implements Emitter {
    private GraphStatement parent;

    CypherStructure(GraphStatement parent) {
        this.parent = parent;
    }

    CypherMatchStructureStatement getParent() {
        return (CypherMatchStructureStatement) parent;
    }

}
