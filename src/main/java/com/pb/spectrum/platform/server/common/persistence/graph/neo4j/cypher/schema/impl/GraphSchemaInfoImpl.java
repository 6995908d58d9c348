/*
 * Caches the Neo4j schema for the persistence layer. start calls three stored procedures in turn,
 * each in its own transaction on a new driver session, and fills the label set and the per-label
 * index and unique-constraint maps; the query methods then answer from these caches without going
 * back to the database. Key fields are kept apart from the loaded schema: they are registered at
 * run time and held in a copy-on-write map behind a volatile field, while the loaded caches are
 * concurrent collections.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.impl;

import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.graph.spi.GraphSchemaInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Record;
import org.neo4j.driver.Result;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.internal.shaded.io.netty.util.internal.ConcurrentSet;
import org.neo4j.driver.internal.value.ListValue;
import org.neo4j.driver.internal.value.MapValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphSchemaInfoImpl implements GraphSchemaInfo
{
    private static final Logger logger = LoggerFactory.getLogger(GraphSchemaInfoImpl.class);

    private Driver driver;

    /**
     * Maps a label to its indexed property names, in the order the procedure listed them; filled
     * only by loadIndexes.
     */
    private Map<String, Set<String>> indexes = new ConcurrentHashMap<>();
    private Map<String, Set<String>> constraints = new ConcurrentHashMap<>();
    /**
     * Maps an entity name to its key field; replaced whole by the synchronized writers so that
     * unsynchronized readers always see a complete map.
     */
    private volatile Map<String, String> keyFields = new HashMap<>();
    private Set<String> labels = new ConcurrentSet<>();

    public void setDriver(Driver driver)
    {
        this.driver = driver;
    }

    /**
     * Must run after setDriver; the loaders add to the caches, so a second run adds to what is
     * cached rather than replacing it.
     */
    public void start() throws Exception
    {
        loadLabels();
        loadIndexes();
        loadConstraints();
    }

    public boolean isLabelExist(String label)
    {
        return labels.contains(label);
    }

    public boolean isIndexExist(String label, String index)
    {
        // Gives false for a label with no loaded index entry, so the get that follows never
        // returns null.
        return indexes.containsKey(label) && indexes.get(label).contains(index);
    }

    public boolean isUniqueIdentifierExist(String label, String identifier)
    {
        return constraints.containsKey(label) && constraints.get(label).contains(identifier);
    }

    @Override
    public Set<String> getLabels()
    {
        // Returns the live cache set itself, not a copy.
        return labels;
    }

    public Set<String> getIndexes(String label)
    {
        // Null when no indexes were loaded for the label.
        return indexes.get(label);
    }

    @Override
    public Set<String> getUniqueIdentifiers(String label)
    {
        // Null for a label with no unique constraint, so callers must check before using it.
        return constraints.get(label);
    }

    public synchronized void registerKeyField(String entityName, String keyFieldName)
    {
        Map<String, String> keyFieldMap = new HashMap<>(keyFields);
        String existingKeyField = keyFieldMap.get(entityName);
        // Registering the same field twice is allowed: Person→id followed by Person→id leaves the
        // map as it was, but a later Person→uuid throws and leaves the map untouched.
        if (existingKeyField != null && !existingKeyField.equals(keyFieldName))
        {
            throw new PersistenceException("Existing key field does not match: " + entityName + " - '" + existingKeyField
                + "' does not equal '" + keyFieldName + "'");
        }
        keyFieldMap.put(entityName, keyFieldName);
        keyFields = keyFieldMap;
    }

    public synchronized void unregisterKeyField(String entityName)
    {
        Map<String, String> keyFieldMap = new HashMap<>(keyFields);
        keyFieldMap.remove(entityName);
        keyFields = keyFieldMap;
    }

    public Map<String, String> getKeyFields()
    {
        return keyFields;
    }

    @Override
    public String getKeyField(Set<String> labels)
    {
        // Returns the key of the first label, in the set's iteration order, that has one; labels
        // {Employee, Person} with only Person registered give Person's key, and null comes back if
        // no label matches.
        for (String label : labels)
        {
            String keyName = keyFields.get(label);
            if (keyName != null)
            {
                return keyName;
            }
        }
        return null;
    }

    private void loadLabels()
    {
        List<Record> result = runCommandFetchData("call spectrum.schema.loadLabels()");

        for (Record record : result)
        {
            // Each record carries a list of label names in its first column; the names from all
            // records are merged into the one set.
            ListValue value = (ListValue) record.get(0);
            List<String> stringLabelList = value.asList()
                .stream()
                .map(o -> (String) o)
                .collect(Collectors.toList());

            labels.addAll(stringLabelList);
        }
    }

    private void loadConstraints()
    {
        List<Record> result = runCommandFetchData("call spectrum.schema.loadConstraints()");

        for (Record record : result)
        {
            MapValue value = (MapValue) record.get(0);
            for (String label : value.keys())
            {
                ListValue properties = (ListValue) value.get(label);
                // put overwrites, so a label returned in more than one record keeps only the last
                // list; LinkedHashSet keeps the procedure's property order, so the first property
                // listed is also the first one iterated.
                constraints.put(label, new LinkedHashSet(properties.asList()));
            }
        }
    }

    private void loadIndexes()
    {
        List<Record> result = runCommandFetchData("call spectrum.schema.loadIndexes()");

        for (Record record : result)
        {
            MapValue value = (MapValue) record.get(0);
            for (String label : value.keys())
            {
                ListValue properties = (ListValue) value.get(label);
                indexes.put(label, new LinkedHashSet(properties.asList()));
            }
        }
    }

    private Result runCommand(String command)
    {
        Session session = driver.session();
        Transaction tx = session.beginTransaction();
        Result result;
        try
        {
            result = tx.run(command);
            tx.commit();
        }
        catch (RuntimeException e)
        {
            tx.rollback();
            throw e;
        }
        finally
        {
            try
            {
                if (session.isOpen())
                {
                    session.close();
                }
            }
            catch (Exception ignore)
            {
                logger.debug("Error closing neo4j session", ignore);
            }
            try
            {
                driver.close();
            }
            catch (Exception ignore)
            {
                logger.debug("Error closing neo4j driver", ignore);
            }
        }
        return result;
    }

    private List<Record> runCommandFetchData(String command)
    {
        Session session = driver.session();
        Transaction tx = session.beginTransaction();
        List<Record> result;
        try
        {
            // list() drains every record while the transaction is still open, so the records stay
            // readable after the commit and the session close.
            result = tx.run(command).list();
            tx.commit();
        }
        catch (RuntimeException e)
        {
            // Rolls back and rethrows the same exception on any runtime failure.
            tx.rollback();
            throw e;
        }
        finally
        {
            try
            {
                // Errors while closing are only logged at debug level, so they cannot replace the
                // query's result or its exception.
                if (session.isOpen())
                {
                    session.close();
                }
            }
            catch (Exception ignore)
            {
                logger.debug("Error closing neo4j session", ignore);
            }
        }
        return result;
    }
}
