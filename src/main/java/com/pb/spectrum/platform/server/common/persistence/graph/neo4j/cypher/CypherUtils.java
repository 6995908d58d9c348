/*
 * Wraps a field name in backticks so Cypher reads it as an identifier; rejects null.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

public class CypherUtils {

  public static String formatFieldName(String fieldName) {

    if (fieldName == null) {
      throw new IllegalArgumentException("fieldName cannot be null");
    }

    return "`" + fieldName + "`";
  }
}
