/*
 * Marks the written pattern of a write statement and passes its owning statement up to
 * CypherStructure.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;

abstract class CypherWriteStructure extends CypherStructure {

    CypherWriteStructure(GraphStatement parent) {
        super(parent);
    }

}
