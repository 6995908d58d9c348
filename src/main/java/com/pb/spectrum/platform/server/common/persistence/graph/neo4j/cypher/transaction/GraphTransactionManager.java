/*
 * Plugs graph transactions into Spring's transaction manager template. The graph of the active
 * transaction is bound to the current thread in TransactionSynchronizationManager, with the
 * transaction factory as key: doGetTransaction picks it up, doBegin binds it, suspend and resume
 * unbind and rebind it, and cleanup after completion unbinds it. Whether a transaction already
 * exists is decided by the bound graph's own state, so joining an outer transaction reuses its
 * graph. execute and getBoundResource let other code work on that graph while a transaction is
 * active.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.spi.Command;
import com.pb.spectrum.api.persistence.graph.spi.GraphExecutor;
import com.pb.spectrum.api.persistence.graph.spi.GraphTransaction;
import com.pb.spectrum.api.persistence.graph.spi.GraphTransactionFactory;
import com.pb.spectrum.api.persistence.graph.spi.TransactionalGraph;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class GraphTransactionManager extends AbstractPlatformTransactionManager implements GraphExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(GraphTransactionManager.class);

    private GraphTransactionFactory transactionFactory;

    /**
     * The factory doubles as the key of the thread-bound resource, so it must be set before any
     * transaction starts and must not change afterward.
     */
    public void setEntityTransactionFactory(GraphTransactionFactory factory)
    {
        transactionFactory = factory;
    }

    private void removeBoundResource()
    {
        try
        {
            // Spring throws IllegalStateException when nothing is bound; it is only logged here,
            // so this can be called whether or not a graph is bound.
            TransactionSynchronizationManager.unbindResource(transactionFactory);
        }
        catch (IllegalStateException e)
        {
            logger.debug("Error unbinding transaction", e);
        }
    }

    private void setBoundResource(TransactionalGraph graph)
    {
        // Spring will not bind a second resource under the same key, so a graph left on the thread
        // is closed and unbound first; a failed close is logged and the graph is still unbound.
        TransactionalGraph existingGraph = getBoundResource();
        if (existingGraph != null)
        {
            logger.debug("existingGraph resource found bound to thread");
            try
            {
                existingGraph.close();
            }
            catch (Throwable e)
            {
                logger.debug("Error closing existingGraph", e);
            }
            finally
            {
                removeBoundResource();
            }
        }
        TransactionSynchronizationManager.bindResource(transactionFactory, graph);
    }

    @Override
    protected Object doGetTransaction() throws TransactionException
    {
        try
        {
            // A new transaction with its own graph is made every time; if a graph is already
            // bound, it takes the new graph's place so the caller joins the existing one.
            GraphTransaction transaction = transactionFactory.createEntityTransaction();

            TransactionalGraph graph = getBoundResource();
            if (graph != null)
            {
                transaction.setGraph(graph);
            }

            logger.debug("doGetTransaction(): {}", transaction);
            return transaction;
        }
        catch (PersistenceException e)
        {
            throw new CannotCreateTransactionException("Error getting transaction", e);
        }
    }

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) throws TransactionException
    {
        GraphTransaction graphTransaction = (GraphTransaction) transaction;

        // Binding happens only for a graph not yet in a transaction; a joined graph is already
        // bound.
        if (!graphTransaction.hasTransaction())
        {
            setBoundResource(graphTransaction.getGraph());
        }

        try
        {
            graphTransaction.begin();
        }
        catch (RuntimeException e)
        {
            // Unbinds the graph if begin fails, so the thread is not left holding a graph without
            // a transaction.
            removeBoundResource();
            throw new CannotCreateTransactionException("Error beginning transaction", e);
        }
    }

    @Override
    protected void doCommit(DefaultTransactionStatus status) throws TransactionException
    {
        GraphTransaction txObject = (GraphTransaction) status.getTransaction();
        try
        {
            // A transaction marked rollback-only is rolled back here instead of committed, and
            // Spring's status is marked to match.
            if (!txObject.isRollbackOnly())
            {
                logger.debug("doCommit().commit(): {}", status);
                txObject.commit();
            }
            else
            {
                logger.debug("doCommit().rollback(): {}", status);
                status.setRollbackOnly();
                txObject.rollback();
            }
        }
        catch (Throwable e)
        {
            // Every failure, checked or not, reaches Spring as TransactionSystemException.
            throw new TransactionSystemException("Unable to commit", e);
        }
    }

    @Override
    protected void doRollback(DefaultTransactionStatus status) throws TransactionException
    {
        GraphTransaction txObject = (GraphTransaction) status.getTransaction();
        try
        {
            status.setRollbackOnly();
            logger.debug("rollback(): {}", status);
            txObject.rollback();
        }
        catch (Throwable e)
        {
            throw new TransactionSystemException("Unable to rollback", e);
        }
    }

    @Override
    protected Object doSuspend(Object transaction) throws TransactionException
    {
        GraphTransaction txObject = (GraphTransaction) transaction;
        // The outer graph is dropped from the transaction object and a new graph takes its place,
        // so a transaction begun during the suspension does not touch the outer one.
        txObject.suspend();
        // a transaction begun after this suspension works on a graph of its own
        txObject.setGraph(transactionFactory.createEntityTransaction().getGraph());

        logger.debug("doSuspend(): {}", transaction);

        // The unbound outer graph is returned for Spring to hold and later pass back to doResume.
        return TransactionSynchronizationManager.unbindResource(transactionFactory);
    }

    @Override
    protected void doResume(Object transaction, Object suspendedResources) throws TransactionException
    {
        logger.debug("doResume(): {} - {}", transaction, suspendedResources);

        Graph graph = (Graph) suspendedResources;

        // Rebinding the suspended graph restores the outer transaction on this thread; the inner
        // transaction's graph must have been unbound by now, or bindResource throws.
        TransactionSynchronizationManager.bindResource(transactionFactory, graph);
    }

    @Override
    protected void doSetRollbackOnly(DefaultTransactionStatus status) throws TransactionException
    {
        GraphTransaction txObject = (GraphTransaction) status.getTransaction();
        // Both Spring's status and the graph carry the flag, so doCommit sees it through the
        // graph.
        status.setRollbackOnly();
        txObject.setRollbackOnly();
    }

    @Override
    protected boolean isExistingTransaction(Object transaction)
    {
        // Spring uses this answer to choose between joining, suspending or starting a transaction
        // according to the propagation setting.
        return ((GraphTransaction) transaction).hasTransaction();
    }

    @Override
    protected void doCleanupAfterCompletion(Object transaction)
    {
        GraphTransaction graphTransaction = (GraphTransaction) transaction;
        // Drops the graph reference without closing it; the commit and rollback paths have already
        // closed it.
        graphTransaction.clear();
        removeBoundResource();
    }

    @Override
    public void execute(Command command)
    {
        // Commands run only inside a transaction, against the graph bound to the current thread.
        TransactionalGraph boundResource = getBoundResource();
        if (boundResource == null)
        {
            throw new IllegalTransactionStateException("Cannot execute commands before starting a transaction");
        }
        command.execute(boundResource);
    }

    TransactionalGraph getBoundResource()
    {
        // Package-private so the provider in this package reads the same thread-bound graph.
        return (TransactionalGraph) TransactionSynchronizationManager.getResource(transactionFactory);
    }
}
