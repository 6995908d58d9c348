/*
 * Chooses the emitted write keyword: CREATE, CREATE UNIQUE or MERGE.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

public enum CypherWriteType {
    Create, CreateUnique, Merge;
}
