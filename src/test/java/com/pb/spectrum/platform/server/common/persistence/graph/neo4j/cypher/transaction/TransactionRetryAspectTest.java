/*
 * Checks the retry behavior woven around @Transactional methods, using a Work object that counts
 * its calls. A TransientException escaping the outermost call is retried in a new transaction,
 * with ten tries in all, after which a PersistenceException is thrown. Other exceptions propagate
 * after one call. A transient failure in a nested call is not retried and reaches the caller. Each
 * test gets a fresh Work from the field, so the counters start at zero.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.bean;
import static com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphContext.cypher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.neo4j.driver.exceptions.TransientException;
import org.springframework.transaction.annotation.Transactional;

/**
 * A caller's @Transactional methods, woven at test-compile as a caller's code would be.
 */
class TransactionRetryAspectTest {

  static class Work {
    private final GraphProvider provider = bean(GraphProvider.class);
    int calls;
    int innerCalls;
    RuntimeException seenByOuter;

    @Transactional
    public void saveAfterTransientFailures(int failures) {
      // The saved n is calls before the increment. The first try saves 0, fails and rolls back;
      // the retry saves 1 and commits, which is why the query below returns [1L].
      provider.getGraph().save(provider.getVertexFactory().vertex("Retried").properties(Property.eq("n", calls)));
      if (calls++ < failures) {
        throw new TransientException("Neo.TransientError.Transaction.DeadlockDetected", "deadlock");
      }
    }

    @Transactional
    public void fail(RuntimeException e) {
      calls++;
      throw e;
    }

    @Transactional
    public void outer() {
      calls++;
      try {
        inner();
      } catch (RuntimeException e) {
        seenByOuter = e;
      }
    }

    @Transactional
    public void inner() {
      if (innerCalls++ == 0) {
        throw new TransientException("Neo.TransientError.Transaction.DeadlockDetected", "deadlock");
      }
    }
  }

  private final Work work = new Work();

  @Test
  void aTransientFailureIsRetriedInANewTransaction() {
    work.saveAfterTransientFailures(1);
    assertEquals(2, work.calls);
    assertEquals(java.util.List.of(1L), cypher("MATCH (n:Retried) RETURN collect(n.n) AS value", Map.of()));
  }

  @Test
  void retriesEndAfterTenTries() {
    // After the tenth transient failure, the caller sees PersistenceException instead of
    // TransientException.
    assertThrows(PersistenceException.class, () -> work.fail(new TransientException("Neo.TransientError.General", "busy")));
    assertEquals(10, work.calls);
  }

  @Test
  void otherFailuresAreNotRetried() {
    assertThrows(IllegalStateException.class, () -> work.fail(new IllegalStateException()));
    assertEquals(1, work.calls);
  }

  @Test
  void onlyTheOutermostTransactionalCallIsRetried() {
    // inner joins outer's transaction, so its failure is not retried: it runs once and its
    // exception is caught by outer, which completes after a single call.
    work.outer();
    assertEquals(1, work.innerCalls);
    assertEquals(1, work.calls);
    assertEquals(TransientException.class, work.seenByOuter.getClass());
  }
}
