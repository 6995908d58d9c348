/*
 * Static factories for FOREACH and DELETE statements, which can be nested inside another statement
 * such as the body of a FOREACH. Their constructors are package-private, so these methods are the
 * only way to make them. Each holds final references to its parts, and a FOREACH body may itself
 * be any statement, including another FOREACH.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Write statements that nest inside another, and the one way to make each.
 */
public final class WriteStatements {

  private WriteStatements() {
  }

  public static ForeachStatement foreach(String collection, String variable, GraphStatement statement) {
    return new ForeachStatement(collection, variable, statement);
  }

  public static DeleteStatement delete(boolean detach, Results.AliasResult... results) {
    // Duplicate aliases collapse by equals, and first-seen order is kept; e.g. delete(true, a, b,
    // a) holds [a, b], while no aliases give an empty set.
    return new DeleteStatement(detach, new LinkedHashSet<>(Arrays.asList(results)));
  }

  /** FOREACH(variable IN collection | statement). */
  public static final class ForeachStatement implements GraphStatement {
    private final String collection;
    private final String alias;
    private final GraphStatement statement;

    /**
     * The factory's variable argument lands in the alias field.
     */
    ForeachStatement(String collection, String alias, GraphStatement statement) {
      this.collection = collection;
      this.alias = alias;
      this.statement = statement;
    }

    public String getCollection() {
      return collection;
    }

    public String getAlias() {
      return alias;
    }

    public GraphStatement getStatement() {
      return statement;
    }
  }

  /** [DETACH] DELETE of variables. */
  public static final class DeleteStatement implements GraphStatement {
    private final boolean detach;
    /**
     * An insertion-ordered set, so the aliases come back in the order first given.
     */
    private final java.util.Set<Results.AliasResult> results;

    DeleteStatement(boolean detach, java.util.Set<Results.AliasResult> results) {
      this.detach = detach;
      this.results = results;
    }

    public boolean isDetach() {
      return detach;
    }

    public java.util.Set<Results.AliasResult> getResults() {
      return results;
    }
  }
}
