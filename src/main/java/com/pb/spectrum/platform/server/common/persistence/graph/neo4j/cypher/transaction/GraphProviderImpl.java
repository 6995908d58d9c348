/*
 * Gives callers the graph tied to the current thread's transaction, looked up through the
 * transaction manager on each call, together with the injected factories and statement builder.
 * Only the injected collaborators are kept here.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;

/**
 * Provides the graph bound to the current transaction.
 */
public class GraphProviderImpl implements GraphProvider
{
    private GraphTransactionManager transactionManager;
    private VertexFactory vertexFactory;
    private EdgeFactory edgeFactory;
    private GraphStatementBuilder graphStatementBuilder;

    public void setTransactionManager(GraphTransactionManager transactionManager)
    {
        this.transactionManager = transactionManager;
    }

    public void setVertexFactory(VertexFactory vertexFactory)
    {
        this.vertexFactory = vertexFactory;
    }

    public void setEdgeFactory(EdgeFactory edgeFactory)
    {
        this.edgeFactory = edgeFactory;
    }

    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder)
    {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    @Override
    public Graph getGraph()
    {
        // Looked up on every call, so a graph bound after this provider was created is still
        // found.
        TransactionalGraph boundResource = transactionManager.getBoundResource();
        if (boundResource == null)
        {
            // Outside a transaction there is no graph to return, so this throws instead of
            // returning null.
            throw new GraphPersistenceException("No current transaction has been started");
        }
        return boundResource;
    }

    /**
     * This and the two getters below return the injected collaborators, or null if the matching
     * setter was never called.
     */
    public VertexFactory getVertexFactory()
    {
        return vertexFactory;
    }

    public EdgeFactory getEdgeFactory()
    {
        return edgeFactory;
    }

    public GraphStatementBuilder getGraphStatementBuilder()
    {
        return graphStatementBuilder;
    }
}
