package com.pb.spectrum.api.persistence.graph.spi;

import java.util.Map;
import java.util.Set;

/**
 * The labels, indexes and unique constraints of the database, and the key field of each entity.
 */
public interface GraphSchemaInfo {

  boolean isLabelExist(String label);

  boolean isIndexExist(String label, String index);

  boolean isUniqueIdentifierExist(String label, String identifier);

  Set<String> getLabels();

  Set<String> getIndexes(String label);

  Set<String> getUniqueIdentifiers(String label);

  void registerKeyField(String entityName, String keyFieldName);

  void unregisterKeyField(String entityName);

  Map<String, String> getKeyFields();

  String getKeyField(Set<String> labels);
}
