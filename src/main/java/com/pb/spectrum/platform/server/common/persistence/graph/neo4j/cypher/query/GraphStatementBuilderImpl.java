/*
 * Entry point for building Cypher statements: each method creates a new statement object and
 * returns it typed as the matching API interface, so the builder keeps no state for any one query
 * beyond the two factories. Match and optional-match statements receive the vertex and edge
 * factories, which must be injected through the setters before either is called; write and call
 * statements do not use them. Create and merge share one statement class and are told apart only
 * by a write type.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Call;
import com.pb.spectrum.api.persistence.graph.query.Create;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Merge;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;

class GraphStatementBuilderImpl implements GraphStatementBuilder
{
    /**
     * Handed to every match statement; stays null until setVertexFactory is called.
     */
    private VertexFactory vertexFactory;
    private EdgeFactory edgeFactory;

    public void setVertexFactory(VertexFactory vertexFactory)
    {
        this.vertexFactory = vertexFactory;
    }

    public void setEdgeFactory(EdgeFactory edgeFactory)
    {
        this.edgeFactory = edgeFactory;
    }

    @Override
    public Match match(VertexCriteria... criteria)
    {
        // A new statement per call keeps separate queries from sharing clauses.
        CypherMatchStructureStatement cypherStatement = new CypherMatchStructureStatement(vertexFactory, edgeFactory);
        return cypherStatement.match(criteria);
    }

    public Match optionalMatch(VertexCriteria... criteria)
    {
        CypherMatchStructureStatement cypherStatement = new CypherMatchStructureStatement(vertexFactory, edgeFactory);
        return cypherStatement.optionalMatch(criteria);
    }

    @Override
    public Create create(String alias, VertexRef vertexRef)
    {
        // Only the vertex is checked; a null alias is passed on as it is.
        if (vertexRef == null)
        {
            throw new IllegalArgumentException("vertex cannot be null");
        }
        // The same statement class serves create and merge; the write type selects which clause it
        // produces.
        return new CypherWriteStructureStatement(alias, CypherWriteType.Create, vertexRef);
    }

    public Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge)
    {
        if (edge == null)
        {
            throw new IllegalArgumentException("edge cannot be null");
        }
        // The edge form takes aliases for both end vertices and for the edge itself.
        return new CypherWriteStructureStatement(fromAlias, edgeAlias, toAlias, CypherWriteType.Create, edge);
    }

    @Override
    public Merge merge(String alias, VertexRef vertexRef)
    {
        if (vertexRef == null)
        {
            throw new IllegalArgumentException("vertexRef cannot be null");
        }
        return new CypherWriteStructureStatement(alias, CypherWriteType.Merge, vertexRef);
    }

    public Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge)
    {
        if (edge == null)
        {
            throw new IllegalArgumentException("edge cannot be null");
        }
        return new CypherWriteStructureStatement(fromAlias, edgeAlias, toAlias, CypherWriteType.Merge, edge);
    }

    public Call call(String procedure, Parameter... parameters)
    {
        // The procedure name and parameters are passed on without any checks.
        return new CypherCallStatement(procedure, parameters);
    }
}
