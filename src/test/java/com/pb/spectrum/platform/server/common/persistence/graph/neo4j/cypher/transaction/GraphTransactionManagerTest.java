/*
 * Integration tests of Spring transaction handling over the Neo4j graph, using beans and a raw
 * cypher helper taken from GraphContext. The helpers save Account vertices through the provider's
 * graph and read back all Account names in name order. The tests check commit, rollback, and
 * rollback-only set in a joined inner transaction. They also check that NOT_SUPPORTED and
 * REQUIRES_NEW suspend and later restore the bound graph, that a failed begin leaves nothing
 * bound, and that graphs and executor calls need an active transaction. Tests that write finish by
 * deleting every Account node, so later tests start with none.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.CONTEXT;
import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.bean;
import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.cypher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.spi.GraphExecutor;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.Neo4JGraphFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.exceptions.ServiceUnavailableException;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

class GraphTransactionManagerTest {

  private final GraphProvider provider = bean(GraphProvider.class);
  private final PlatformTransactionManager manager = bean(PlatformTransactionManager.class);

  /**
   * A new template is built per call, so one test's propagation setting never carries over to
   * another template.
   */
  private TransactionTemplate transaction(int propagation) {
    TransactionTemplate template = new TransactionTemplate(manager);
    template.setPropagationBehavior(propagation);
    return template;
  }

  private void save(String name) {
    provider.getGraph().save(provider.getVertexFactory().vertex("Account").properties(Property.eq("name", name)));
  }

  /**
   * Returns a single list of every Account name in name order, which the tests compare with
   * List.of(...).
   */
  private Object saved() {
    return cypher("MATCH (n:Account) WITH n ORDER BY n.name RETURN collect(n.name) AS value", Map.of());
  }

  @Test
  void commitKeepsRollbackAndRollbackOnlyOfAJoinedTransactionDiscard() {
    TransactionTemplate required = transaction(TransactionDefinition.PROPAGATION_REQUIRED);
    required.executeWithoutResult(status -> save("committed"));
    required.executeWithoutResult(status -> {
      // Marking this transaction rollback-only discards the save made inside it.
      save("rolled back");
      status.setRollbackOnly();
    });
    // The inner REQUIRED call joins the outer transaction, and its rollback-only mark also
    // discards the outer save: only "committed" remains below.
    required.executeWithoutResult(status -> {
      save("outer");
      required.executeWithoutResult(inner -> inner.setRollbackOnly());
    });
    assertEquals(List.of("committed"), saved());
    cypher("MATCH (n:Account) DELETE n", Map.of());
  }

  @Test
  void notSupportedAndRequiresNewSuspendTheTransactionAndResumeIt() {
    // NOT_SUPPORTED suspends the outer transaction, so getGraph throws inside it, and the same
    // graph is bound again once it returns. REQUIRES_NEW gets a different graph and commits on its
    // own, so "new" survives the outer rollback while "outer" does not.
    transaction(TransactionDefinition.PROPAGATION_REQUIRED).executeWithoutResult(status -> {
      Graph outer = provider.getGraph();
      transaction(TransactionDefinition.PROPAGATION_NOT_SUPPORTED).executeWithoutResult(
          inner -> assertThrows(GraphPersistenceException.class, provider::getGraph));
      assertSame(outer, provider.getGraph());
      transaction(TransactionDefinition.PROPAGATION_REQUIRES_NEW).executeWithoutResult(inner -> {
        assertNotSame(outer, provider.getGraph());
        save("new");
      });
      assertSame(outer, provider.getGraph());
      save("outer");
      status.setRollbackOnly();
    });
    assertEquals(List.of("new"), saved());
    cypher("MATCH (n:Account) DELETE n", Map.of());
  }

  @Test
  void aTransactionThatCannotBeginFailsWithItsCause() {
    // Port 1 on localhost is used as an address with no server. The manager chain (graph factory,
    // transaction factory, manager) is wired by hand instead of taken from the context, and
    // try-with-resources closes the driver.
    try (Driver unreachable = GraphDatabase.driver("bolt://localhost:1")) {
      Neo4JGraphFactory graphs = new Neo4JGraphFactory();
      graphs.setDriver(unreachable);
      GraphTransactionFactoryImpl transactions = new GraphTransactionFactoryImpl();
      transactions.setGraphFactory(graphs);
      GraphTransactionManager unreachableManager = new GraphTransactionManager();
      unreachableManager.setEntityTransactionFactory(transactions);

      // A null definition means Spring's defaults. The driver's ServiceUnavailableException must
      // be kept as the cause, and no resource may stay bound after the failed begin.
      CannotCreateTransactionException failure = assertThrows(CannotCreateTransactionException.class,
          () -> unreachableManager.getTransaction(null));
      assertInstanceOf(ServiceUnavailableException.class, failure.getCause());
      assertNull(unreachableManager.getBoundResource());
    }
  }

  @Test
  void graphAndCommandsOnlyInsideATransaction() {
    GraphExecutor executor = bean(GraphExecutor.class);
    // Outside a transaction, getGraph throws GraphPersistenceException and the executor throws
    // IllegalTransactionStateException. Inside one, the executor passes in the same graph the
    // provider returns.
    assertThrows(GraphPersistenceException.class, provider::getGraph);
    assertThrows(IllegalTransactionStateException.class, () -> executor.execute(graph -> { }));
    transaction(TransactionDefinition.PROPAGATION_REQUIRED).executeWithoutResult(
        status -> executor.execute(graph -> assertSame(provider.getGraph(), graph)));
    // The context must expose its own bean factory under the name "beanFactory".
    assertSame(CONTEXT.getBeanFactory(), CONTEXT.getBean("beanFactory"));
  }
}
