/*
 * Creates one transaction object per call, each wrapping a new graph taken from the injected graph
 * factory, which must be set first. Nothing is pooled or reused between calls.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.spi.GraphFactory;
import com.pb.spectrum.api.persistence.graph.spi.GraphTransaction;
import com.pb.spectrum.api.persistence.graph.spi.GraphTransactionFactory;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;

public class GraphTransactionFactoryImpl implements GraphTransactionFactory
{
    private GraphFactory graphFactory;

    public void setGraphFactory(GraphFactory graphFactory)
    {
        this.graphFactory = graphFactory;
    }

    @Override
    public GraphTransaction createEntityTransaction() throws GraphPersistenceException
    {
        // A failure while creating the graph reaches the caller as GraphPersistenceException.
        TransactionalGraph graph = graphFactory.createGraph();
        return new GraphTransactionImpl(graph);
    }
}
