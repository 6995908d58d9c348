/*
 * STAND-IN for the product's Neo4j server plug-in, which is not part of this repository: the
 * spectrum.schema procedures that the back end calls, written from their callers (GraphSchemaInfoImpl,
 * Neo4jGraph.createIndex) with Neo4j's procedure API. They read the database's real schema.
 */
package com.pb.spectrum.stub.neo4j;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Transaction;
import org.neo4j.graphdb.schema.ConstraintDefinition;
import org.neo4j.graphdb.schema.ConstraintType;
import org.neo4j.graphdb.schema.IndexDefinition;
import org.neo4j.graphdb.schema.IndexType;
import org.neo4j.procedure.Context;
import org.neo4j.procedure.Name;
import org.neo4j.procedure.Procedure;

public class SpectrumSchemaProcedures {

    @Context
    public Transaction tx;

    public static class ListResult {
        public List<String> value;

        ListResult(List<String> value) {
            this.value = value;
        }
    }

    public static class MapResult {
        public Map<String, Object> value;

        MapResult(Map<String, Object> value) {
            this.value = value;
        }
    }

    public static class BooleanResult {
        public boolean value;

        BooleanResult(boolean value) {
            this.value = value;
        }
    }

    /** The names of the labels the database knows. */
    @Procedure("spectrum.schema.loadLabels")
    public Stream<ListResult> loadLabels() {
        List<String> labels = new ArrayList<>();
        tx.getAllLabels().forEach(label -> labels.add(label.name()));
        return Stream.of(new ListResult(labels));
    }

    /** label -> the properties indexed on it, alone or with others, by a property index or a unique constraint. */
    @Procedure("spectrum.schema.loadIndexes")
    public Stream<MapResult> loadIndexes() {
        return Stream.of(new MapResult(indexes()));
    }

    /** label -> the properties with a uniqueness constraint. */
    @Procedure("spectrum.schema.loadConstraints")
    public Stream<MapResult> loadConstraints() {
        return Stream.of(new MapResult(constraints()));
    }

    @Procedure("spectrum.schema.isExistingIndex")
    public Stream<BooleanResult> isExistingIndex(@Name("label") String label, @Name("property") String property) {
        return Stream.of(new BooleanResult(contains(indexes(), label, property)));
    }

    @Procedure("spectrum.schema.isExistingConstraint")
    public Stream<BooleanResult> isExistingConstraint(@Name("label") String label, @Name("property") String property) {
        return Stream.of(new BooleanResult(contains(constraints(), label, property)));
    }

    private Map<String, Object> indexes() {
        Map<String, Object> indexes = new LinkedHashMap<>();
        for (IndexDefinition index : tx.schema().getIndexes()) {
            if (index.isNodeIndex() && index.getIndexType() != IndexType.LOOKUP) {
                for (Label label : index.getLabels()) {
                    index.getPropertyKeys().forEach(key -> add(indexes, label.name(), key));
                }
            }
        }
        return indexes;
    }

    private Map<String, Object> constraints() {
        Map<String, Object> constraints = new LinkedHashMap<>();
        for (ConstraintDefinition constraint : tx.schema().getConstraints()) {
            if (constraint.isConstraintType(ConstraintType.UNIQUENESS)) {
                constraint.getPropertyKeys().forEach(key -> add(constraints, constraint.getLabel().name(), key));
            }
        }
        return constraints;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> map, String label, String property) {
        List<String> properties = (List<String>) map.computeIfAbsent(label, l -> new ArrayList<String>());
        if (!properties.contains(property)) {
            properties.add(property);
        }
    }

    private static boolean contains(Map<String, Object> map, String label, String property) {
        return map.containsKey(label) && ((List<?>) map.get(label)).contains(property);
    }
}
