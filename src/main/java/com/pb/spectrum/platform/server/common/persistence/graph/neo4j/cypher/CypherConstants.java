/*
 * String fragments for building Cypher statements by concatenation. Many keyword fragments carry
 * their own leading or trailing spaces, so pieces can be joined without adding separators. A small
 * set of fixed variable names covers the matched node, the two edge endpoints and the
 * relationship, so statements built in different places agree on which name means what. Code that
 * splices these together must keep track of which fragments already include the spacing.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

public interface CypherConstants {

  static final String ID = "id";
  static final String WITH = "WITH ";
  static final String MATCH = "MATCH ";
  static final String OPTIONAL = "OPTIONAL ";
  static final String CREATE = "CREATE ";
  static final String ON_CREATE = " ON CREATE ";
  static final String CREATE_UNIQUE = "CREATE UNIQUE ";
  static final String SET = "SET ";
  static final String DELETE = "DELETE ";
  static final String DETACH = "DETACH ";
  static final String REMOVE = "REMOVE ";
  static final String FOREACH = "FOREACH";
  static final String MERGE = "MERGE ";
  static final String ON_MATCH = " ON MATCH ";
  static final String IN = " IN ";
  static final String NOT = "NOT ";
  static final String TRIM = "TRIM";
  static final String TOLOWER = "toLower";
  static final String WHERE = "WHERE ";
  static final String RETURN = "RETURN ";
  static final String ORDER_BY = " ORDER BY ";
  static final String DESCENDING = " DESC";
  static final String DISTINCT = "DISTINCT";
  static final String SKIP = " SKIP ";
  static final String LIMIT = " LIMIT ";
  static final String DELIMITER = ", ";
  static final String PERIOD = ".";
  static final String COMMA = ", ";
  static final String ASTERISK = "*";
  static final String AS = " AS ";
  static final String SPACE = " ";
  static final String PARAM = "param";
  static final String COLON = ":";
  static final String PIPE = "|";
  static final String ID_OF = "id(";
  static final String LABEL_OF = "labels(";
  static final String BRACKET_OPEN = "{";
  static final String BRACKET_CLOSE = "}";
  static final String PAREN_OPEN = "(";
  static final String PAREN_CLOSE = ")";
  static final String BRACE_OPEN = "[";
  static final String BRACE_CLOSE = "]";
  static final String CALL = "CALL ";

  /**
   * ALIAS and FROM_ALIAS share the value n0, so a single-node query and the start node of an edge
   * query use the same variable. TO_ALIAS and EDGE_ALIAS give separate names for the end node and
   * the relationship.
   */
  static final String ALIAS = "n0";
  static final String FROM_ALIAS = "n0";
  static final String TO_ALIAS = "n1";
  static final String EDGE_ALIAS = "n2";
  static final String EQUALS = " = ";
  static final String DOLLAR = "$";

  /**
   * Complete statement that deletes a node and all its relationships by internal id. {id} is a
   * placeholder filled from the parameter map under the key id.
   */
  static final String DELETE_BY_ID = "MATCH (n0) WHERE id(n0) = {id} DETACH DELETE n0";

}
