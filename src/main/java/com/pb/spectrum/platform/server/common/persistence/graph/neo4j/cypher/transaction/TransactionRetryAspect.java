/*
 * Retries Spring transactional method executions when a Neo4j driver TransientException appears
 * anywhere in the thrown exception's cause chain. The around advice re-invokes the intercepted
 * execution with a fixed pause between attempts. Any failure without a transient cause is rethrown
 * at once.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import com.pb.spectrum.api.persistence.PersistenceException;

import java.util.Stack;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.lang.annotation.Pointcut;
import org.neo4j.driver.exceptions.TransientException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listing this aspect first gives it higher precedence, so its around advice encloses the
 * transaction advice and each proceed call passes through that advice again.
 */
@Aspect
@DeclarePrecedence("com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction.TransactionRetryAspect, org.springframework.transaction.aspectj.AnnotationTransactionAspect")
public class TransactionRetryAspect {

    private static final Logger logger = LoggerFactory.getLogger(TransactionRetryAspect.class);

    /**
     * Counts total attempts, not extra retries: with 10, proceed runs at most ten times.
     */
    private static final int MAX_RETRY = 10;
    /**
     * Pause in milliseconds before the next attempt.
     */
    private static final long DELAY = 250;

    @Around("nonRecursiveTransactionalMethodExecution()")
    public Object aroundTransactionalMethod(ProceedingJoinPoint pjp) throws Throwable {
        int count = 0;
        // Post-increment tests the old value, so count runs 1 to 10 inside the loop and the log
        // shows the attempt number.
        while (count++ < MAX_RETRY) {
            try {
                return pjp.proceed();
            } catch (Throwable e) {
                if (checkForTransientException(e)) {
                    logger.warn("Retrying transient transaction [" + count + "]: {}", e.getMessage());
                    logger.debug("Retrying transient transaction [" + count + "]", e);
                    // An interrupt during this sleep throws out of the advice and ends the
                    // retries.
                    Thread.sleep(DELAY);
                } else {
                    throw e;
                }
            }
        }

        // Reached only when all ten attempts failed transiently; the last exception is not
        // attached as a cause.
        throw new PersistenceException("Unable to commit transaction after max number of retries: " + MAX_RETRY);
    }

    /**
     * The within clause limits matches to code declared inside an annotated type.
     */
    @Pointcut("execution(public * ((@org.springframework.transaction.annotation.Transactional *)+).*(..)) && within(@org.springframework.transaction.annotation.Transactional *)")
    public void executionOfAnyPublicMethodInAtTransactionalType() {}

    @Pointcut("execution(@org.springframework.transaction.annotation.Transactional * *(..))")
    public void executionOfTransactionalMethod() {}

    @Pointcut("(executionOfAnyPublicMethodInAtTransactionalType() || executionOfTransactionalMethod())")
    public void transactionalMethodExecution() {}

    // Only the outermost transactional call is retried, not nested ones
    @Pointcut("transactionalMethodExecution() && !cflowbelow(transactionalMethodExecution())")
    public void nonRecursiveTransactionalMethodExecution() {}

    private boolean checkForTransientException(Throwable throwable) {
        // Each check starts with an empty record of visited throwables.
        return throwable != null && checkForTransientException(throwable, new Stack<Throwable>());
    }

    // Walks the cause chain, remembering visited throwables to stop on cyclic causes
    private boolean checkForTransientException(Throwable throwable, Stack<Throwable> pastExceptions) {
        pastExceptions.push(throwable);

        // instanceof also matches subclasses of TransientException.
        if (throwable instanceof TransientException) {
            return true;
        } else if (throwable.getCause() != null && !pastExceptions.contains(throwable.getCause())) {
            return checkForTransientException(throwable.getCause(), pastExceptions);
        } else {
            return false;
        }
    }
}
