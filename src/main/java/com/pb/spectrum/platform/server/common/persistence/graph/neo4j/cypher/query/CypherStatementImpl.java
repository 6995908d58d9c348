/*
 * Pairs finished Cypher query text with its parameter map; toString shows both.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherStatement;

import java.util.Map;

public class CypherStatementImpl implements CypherStatement {

    private final String statement;
    private final Map<String, Object> parameters;

    public CypherStatementImpl(String statement, Map<String, Object> parameters) {
        this.statement = statement;
        // Stores the given map itself, so the caller's later changes show in getParameters.
        this.parameters = parameters;
    }

    @Override
    public String getStatement() {
        return statement;
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Parameter values are printed in full, so logging this object exposes them.
        return "CypherStatementImpl{" +
                "statement='" + statement + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
