package com.pb.spectrum.api.persistence.graph.query;

import java.util.List;

/**
 * The values a statement returned, by the alias they were returned under.
 */
public interface GraphResult {

  boolean isEmpty();

  java.util.Set<String> getAliases();

  /**
   * The alias of the first returned column, so a single value can be read without naming it.
   */
  String getFirstAlias();

  <T> List<T> get(String alias, Class<T> entityClass);

  <T> T getOne(String alias, Class<T> entityClass);
}
