/*
 * Wraps one transactional graph and forwards transaction state and actions to it, logging each
 * step with a random id so the log lines of one transaction can be matched. suspend and clear drop
 * the graph reference, so setGraph or resume must supply a graph before any forwarding method runs
 * again. commit and rollback always close the graph, even when they fail.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.spi.GraphTransaction;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GraphTransactionImpl implements GraphTransaction
{
    private static final Logger logger = LoggerFactory.getLogger(GraphTransactionImpl.class);
    /**
     * Random for each instance and used only in debug logs.
     */
    private String id = UUID.randomUUID().toString();
    private TransactionalGraph graph;

    GraphTransactionImpl(TransactionalGraph graph)
    {
        this.graph = graph;
    }

    @Override
    public void setGraph(TransactionalGraph graph)
    {
        this.graph = graph;
    }

    @Override
    public TransactionalGraph getGraph()
    {
        return graph;
    }

    @Override
    public boolean hasTransaction()
    {
        return graph.hasTransaction();
    }

    @Override
    public void setRollbackOnly()
    {
        graph.setRollbackOnly();
    }

    @Override
    public boolean isRollbackOnly()
    {
        return graph.isRollbackOnly();
    }

    @Override
    public void begin()
    {
        logger.debug("Begin transaction {} start", id);

        graph.begin();
    }

    @Override
    public void suspend()
    {
        logger.debug("Suspend transaction {} start", id);

        // The graph is only dropped here, not closed.
        graph = null;

        logger.debug("Suspend transaction {} end", id);
    }

    public void resume(TransactionalGraph graph)
    {
        logger.debug("Resume transaction {} start", id);

        this.graph = graph;

        logger.debug("Resume transaction {} end", id);
    }

    @Override
    public void commit()
    {
        logger.debug("Commit transaction {} start", id);

        try
        {
            // Any checked or runtime failure comes out as GraphPersistenceException, and the end
            // log line is then skipped.
            graph.commit();
        }
        catch (Exception e)
        {
            throw new GraphPersistenceException(e);
        }
        finally
        {
            // Closing in finally releases the graph whether or not the commit succeeded.
            graph.close();
        }

        logger.debug("Commit transaction {} end", id);
    }

    @Override
    public void rollback()
    {
        logger.debug("Rollback transaction {} start", id);

        try
        {
            graph.rollback();
        }
        catch (Exception e)
        {
            throw new GraphPersistenceException(e);
        }
        finally
        {
            graph.close();
        }

        logger.debug("Rollback transaction {} end", id);
    }

    @Override
    public void clear()
    {
        // Unlike commit and rollback, this drops the reference without closing the graph.
        graph = null;
    }
}
