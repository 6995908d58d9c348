/*
 * Holds, for each label, the one property used as that label's unique identifier. start fills the
 * map from the schema info, taking one identifier per label, and add and remove change it
 * afterward. Every write builds a new map and swaps it into a volatile field, so lookups read
 * without locking and always see a whole map.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.impl;

import com.pb.spectrum.api.persistence.graph.spi.GraphSchemaInfo;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.SchemaManager;

import java.util.HashMap;
import java.util.Map;

public class CypherSchemaManager implements SchemaManager
{
    /**
     * Never edited in place; the synchronized writers copy it, change the copy and publish the
     * copy.
     */
    private volatile Map<String, String> uniqueIdentifierProperties = new HashMap<>();

    private GraphSchemaInfo graphSchemaInfo;

    public void setGraphSchemaInfo(GraphSchemaInfo graphSchemaInfo)
    {
        this.graphSchemaInfo = graphSchemaInfo;
    }

    /**
     * During start, copy over in memory cached schema to include in managed cache
     */
    public void start() throws Exception
    {
        // take the first unique identifier of every label that has any
        Map<String, String> newUniqueIndexes = new HashMap<>();

        // A label whose identifier set is null is skipped; otherwise the first property in the
        // set's iteration order wins, so {id, code} gives id.
        graphSchemaInfo.getLabels().stream()
            .filter(label -> graphSchemaInfo.getUniqueIdentifiers(label) != null)
            .forEach(label -> newUniqueIndexes.put(label, graphSchemaInfo.getUniqueIdentifiers(label).iterator().next()));

        // Replaces, rather than merges with, whatever the map held before start.
        uniqueIdentifierProperties = newUniqueIndexes;

    }

    @Override
    public synchronized void addUniqueIdentifier(String label, String propertyName)
    {
        // Synchronized so two concurrent adds both copy the latest map; an existing entry for the
        // label is overwritten.
        Map<String, String> newUniqueIndexes = new HashMap<>(uniqueIdentifierProperties);
        newUniqueIndexes.put(label, propertyName);
        uniqueIdentifierProperties = newUniqueIndexes;
    }

    @Override
    public synchronized void removeUniqueIdentifier(String label)
    {
        Map<String, String> newUniqueIdentifierProperties = new HashMap<>(uniqueIdentifierProperties);
        newUniqueIdentifierProperties.remove(label);
        uniqueIdentifierProperties = newUniqueIdentifierProperties;
    }

    @Override
    public String getUniqueIdentifier(String label)
    {
        return uniqueIdentifierProperties.get(label);
    }
}
