package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema;

/**
 * Keeps the unique identifier property registered for each label.
 */
public interface SchemaManager
{
    /**
     * Each label maps to at most one property; adding a label again replaces its earlier property.
     */
    void addUniqueIdentifier(String label, String propertyName);

    void removeUniqueIdentifier(String label);

    String getUniqueIdentifier(String label);
}
