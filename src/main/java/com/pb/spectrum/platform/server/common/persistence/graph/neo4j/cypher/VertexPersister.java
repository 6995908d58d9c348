/*
 * Writes a vertex and the graph reachable from it to Neo4j inside one caller-supplied transaction,
 * and builds Cypher statements that merge or delete a single edge. persist merges the root, walks
 * its edges recursively to gather connected vertices and edges, creates unsaved vertices and
 * resolves references to node ids, then merges each edge between the recorded ids. Each statement
 * is assembled with the graph statement builder, converted by the Cypher statement factory and run
 * by the query executor. The collaborators are injected through setters and must be set before
 * use. createReference reduces a vertex to a reference that identifies it by id, key field or
 * per-label unique identifiers.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.spi.GraphSchemaInfo;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.SchemaManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.neo4j.driver.Transaction;

public class VertexPersister {

    private SchemaManager schemaManager;
    private GraphStatementBuilder graphStatementBuilder;
    private CypherStatementFactory cypherStatementFactory;
    private VertexFactory vertexFactory;
    private GraphQueryExecutor graphQueryExecutor;
    /**
     * Supplies the key field for a set of labels, used for sorting, reference lookup and id-based
     * references.
     */
    private GraphSchemaInfo graphSchemaInfo;


    public void setSchemaManager(SchemaManager schemaManager) {
        this.schemaManager = schemaManager;
    }

    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    public void setCypherStatementFactory(CypherStatementFactory cypherStatementFactory) {
        this.cypherStatementFactory = cypherStatementFactory;
    }

    public void setGraphQueryExecutor(GraphQueryExecutor graphQueryExecutor) {
        this.graphQueryExecutor = graphQueryExecutor;
    }

    public void setVertexFactory(VertexFactory vertexFactory) {
        this.vertexFactory = vertexFactory;
    }

    public void setGraphSchemaInfo(GraphSchemaInfo graphSchemaInfo) {
        this.graphSchemaInfo = graphSchemaInfo;
    }

    /**
     * Returns the database id of the root vertex. The root is merged, so an existing node with the
     * same identifying properties is updated, while other unsaved vertices are always created.
     * vertexIdMap is keyed by the same VertexRef objects the edges return, which lets persistEdge
     * resolve both endpoints.
     */
    public long persist(Vertex vertex, Transaction transaction) {

        Map<VertexRef, Long> vertexIdMap = new HashMap<>();
        long id = mergeVertex(vertex, transaction);
        vertexIdMap.put(vertex, id);

        Set<VertexRef> allVertices = new LinkedHashSet<>();
        Set<Edge> allEdges = new LinkedHashSet<>();
        // The root usually lands in allVertices because it is an endpoint of its own edges.
        collectVerticesAndEdges(vertex, allVertices, allEdges);

        // remove root vertex
        allVertices.remove(vertex);

        // Pairs each vertex with the string value of its key field property, or null when the
        // value is absent.
        List<KeyVertex> vertices = allVertices.stream()
                .map(v -> {
                    String key = graphSchemaInfo.getKeyField(v.getLabels());
                    return new KeyVertex(key, v);
                })
                .collect(Collectors.toList());

        // Sorts by key value with null keys first, so keys "b", null, "a" are processed as null,
        // "a", "b".
        Collections.sort(vertices);

        // create new vertices, find existing vertices
        for (KeyVertex keyVertex : vertices) {
            VertexRef vertexRef = keyVertex.vertex;
            // Unsaved vertices are created even if a matching node already exists; references are
            // looked up instead.
            if (!vertexRef.isRef()) {
                Long vertexId = createVertex((Vertex) vertexRef, transaction);
                vertexIdMap.put(vertexRef, vertexId);
            } else {
                Long vertexId = findVertexId(vertexRef, transaction);
                vertexIdMap.put(vertexRef, vertexId);
            }
        }

        // Edges are ordered by label string before persisting.
        List<KeyEdge> edges = allEdges.stream().map(edge -> new KeyEdge(edge)).collect(Collectors.toList());
        Collections.sort(edges);

        // Edges run only after the loop above, because persistEdge needs ids for both endpoints.
        edges.forEach((keyEdge -> persistEdge(keyEdge.edge, vertexIdMap, transaction)));
        return id;
    }


    /**
     * MERGE matches only on the reference's identifying data (id, key field or unique
     * identifiers), then SET writes all of the vertex's properties; the node id comes back in the
     * "id" column.
     */
    private long mergeVertex(Vertex vertex, Transaction transaction) {
        VertexRef vertexRef = createReference(vertex);
        GraphStatement graphStatement = graphStatementBuilder.merge("n0", vertexRef)
                .set(Operands.alias("n0"), vertex.getProperties())
                .returnValue(Results.id("n0").as("id"));
        CypherStatement statement = cypherStatementFactory.create(graphStatement);
        GraphResult result = graphQueryExecutor.execute(transaction, statement);
        return result.getOne("id", Long.class);
    }

    /**
     * Same shape as mergeVertex but uses CREATE, so a new node is always written.
     */
    private long createVertex(Vertex vertex, Transaction transaction) {
        VertexRef vertexRef = createReference(vertex);
        GraphStatement graphStatement = graphStatementBuilder.create("n0", vertexRef)
                .set(Operands.alias("n0"), vertex.getProperties())
                .returnValue(Results.id("n0").as("id"));
        CypherStatement statement = cypherStatementFactory.create(graphStatement);
        GraphResult result = graphQueryExecutor.execute(transaction, statement);
        return result.getOne("id", Long.class);
    }

    /**
     * A reference that already carries an id is returned without a query. Otherwise the node is
     * matched on all its labels plus an equality test on every reference property, and the key
     * field is returned as well when the schema defines one.
     */
    private long findVertexId(VertexRef vertexRef, Transaction transaction) {
        if (vertexRef.getId() != null) {
            return vertexRef.getId();
        }
        Set<String> labels = vertexRef.getLabels();
        String keyField = graphSchemaInfo.getKeyField(labels);

        VertexCriteria criteria = Criteria.match("n0", labels.toArray(new String[labels.size()]))
                .vertexProperties(createProperties(vertexRef.getProperties()));
        GraphStatement graphStatement;
        if (keyField != null) {
            graphStatement = graphStatementBuilder.match(criteria)
                    .returnValue(Results.id("n0").as("id"), Results.field("n0", keyField));
        } else {
            graphStatement = graphStatementBuilder.match(criteria)
                    .returnValue(Results.id("n0").as("id"));
        }
        CypherStatement statement = cypherStatementFactory.create(graphStatement);
        GraphResult result = graphQueryExecutor.execute(transaction, statement);
        return result.getOne("id", Long.class);
    }

    /**
     * Both endpoints must have ids in vertexIdMap, otherwise GraphPersistenceException is thrown.
     * Each endpoint is matched by its labels and internal id, both are carried through WITH, and
     * the edge is MERGEd as n2, so an identical existing relationship is reused rather than
     * duplicated.
     */
    private void persistEdge(Edge edge, Map<VertexRef, Long> vertexIdMap, Transaction transaction) {
        VertexRef fromVertex = edge.getStart();
        Set<String> labels = fromVertex.getLabels();
        String[] fromLabels = labels.toArray(new String[labels.size()]);
        Long fromId = vertexIdMap.get(fromVertex);
        if (fromId == null) {
            throw new GraphPersistenceException("Unable to find id for 'from' vertex: " + fromVertex);
        }

        VertexRef toVertex = edge.getEnd();
        labels = toVertex.getLabels();
        String[] toLabels = labels.toArray(new String[labels.size()]);
        Long toId = vertexIdMap.get(toVertex);
        if (toId == null) {
            throw new GraphPersistenceException("Unable to find id for 'to' vertex: " + toVertex);
        }

        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", fromLabels))
                .where(Operators.eq(Operands.id("n0"), Operands.value(fromId)))
                .match(Criteria.match("n1", toLabels))
                .where(Operators.eq(Operands.id("n1"), Operands.value(toId)))
                .with(Results.alias("n0"), Results.alias("n1"))
                .merge("n0", "n2", "n1", edge);
        CypherStatement statement = cypherStatementFactory.create(graphStatement);
        graphQueryExecutor.execute(transaction, statement);
    }


    /**
     * Needs no id map: each endpoint is matched by id when its reference has one, otherwise by
     * labels and identifying properties from createReference. The merged edge's id is returned as
     * "id".
     */
    CypherStatement buildEdgeMergeStatement(Edge edge) {
        VertexRef fromVertex = createReference(edge.getStart());
        Match partial;
        if (fromVertex.getId() != null) {
            // When the id is known, the endpoint is matched by id alone, without labels.
            partial = graphStatementBuilder.match(Criteria.match("n0"))
                    .where(Operators.eq(Operands.id("n0"), Operands.value(fromVertex.getId())));
        } else {
            String[] fromLabels = fromVertex.getLabels().toArray(new String[fromVertex.getLabels().size()]);
            Property[] fromProperties = createProperties(fromVertex.getProperties());
            partial = graphStatementBuilder.match(Criteria.match("n0", fromLabels).vertexProperties(fromProperties));
        }

        VertexRef toVertex = createReference(edge.getEnd());
        if (toVertex.getId() != null) {
            partial = partial.match(Criteria.match("n1"))
                    .where(Operators.eq(Operands.id("n1"), Operands.value(toVertex.getId())));
        } else {
            String[] toLabels = toVertex.getLabels().toArray(new String[toVertex.getLabels().size()]);
            Property[] toProperties = createProperties(toVertex.getProperties());
            partial = partial.match(Criteria.match("n1", toLabels).vertexProperties(toProperties));
        }

        GraphStatement statement = partial.with(Results.alias("n0"), Results.alias("n1"))
                .merge("n0", "n2", "n1", edge)
                .returnValue(Results.id("n2").as("id"));

        return cypherStatementFactory.create(statement);
    }

    /**
     * Without an edge id, both endpoints are matched by labels and identifying properties, and any
     * outgoing relationship with the edge's label from start to end is deleted. With an id, the
     * relationship is matched by that id.
     */
    CypherStatement buildEdgeDeleteStatement(Edge edge) {
        if (edge.getId() == null) {
            // delete by from, to, and label

            VertexRef fromVertex = createReference(edge.getStart());
            String[] fromLabels = fromVertex.getLabels().toArray(new String[fromVertex.getLabels().size()]);
            Property[] fromProperties = createProperties(fromVertex.getProperties());

            VertexRef toVertex = createReference(edge.getEnd());
            String[] toLabels = toVertex.getLabels().toArray(new String[toVertex.getLabels().size()]);
            Property[] toProperties = createProperties(toVertex.getProperties());

            GraphStatement statement = graphStatementBuilder.match(Criteria.match("n0", fromLabels).vertexProperties(fromProperties))
                    .match(Criteria.match("n1", toLabels).vertexProperties(toProperties))
                    .with(Results.alias("n0"), Results.alias("n1"))
                    .match(Criteria.match("n0").relatesTo(Direction.OUTGOING, "n2", edge.getLabel())
                            .vertex("n1"))
                    .delete(false, Results.alias("n2"));
            return cypherStatementFactory.create(statement);
        } else {
            // Direction BOTH is enough here because the relationship id alone picks the
            // relationship.
            GraphStatement statement = graphStatementBuilder.match(Criteria.match("n0")
                    .relatesTo(Direction.BOTH, "n2", edge.getLabel())
                    .vertex("n1"))
                    .where(Operators.eq(Operands.id("n2"), Operands.value(edge.getId())))
                    .delete(false, Results.alias("n2"));
            return cypherStatementFactory.create(statement);
        }
    }

    /**
     * Three cases. A reference is returned unchanged. A vertex with an id becomes a reference
     * holding that id plus its key field value. Otherwise the reference holds the labels and, for
     * each label whose schema defines a unique identifier, that property copied from the vertex.
     * For example, a vertex labelled Person whose unique identifier is "email" gives a Person
     * reference carrying only email.
     */
    private VertexRef createReference(VertexRef vertexRef) {
        // if it is a ref, return the ref
        if (vertexRef.isRef()) {
            return vertexRef;
        }
        Vertex vertex = (Vertex) vertexRef;
        Long id = vertex.getId();
        // if an id exists, create ref with id and key/value
        if (id != null) {
            Set<String> labels = vertex.getLabels();
            String key = graphSchemaInfo.getKeyField(labels);
            Object value = vertex.getProperty(key);

            return vertexFactory.ref(id, key, value, labels.toArray(new String[labels.size()]));
        }

        // labels
        Set<String> labels = vertex.getLabels();
        VertexRef newRef = vertexFactory.ref(labels.toArray(new String[labels.size()]));
        // Several labels can each contribute their own identifier property to the same reference.
        labels.forEach(label -> {
            // unique identifiers
            String uniqueIdentifier = schemaManager.getUniqueIdentifier(label);
            if (uniqueIdentifier != null) {
                newRef.setProperty(uniqueIdentifier, vertex.getProperty(uniqueIdentifier));
            }
        });
        return newRef;
    }

    /**
     * Turns each map entry into an equality property; an empty map gives an empty array, so
     * matching falls back to labels only.
     */
    private Property[] createProperties(Map<String, Object> propertyMap) {
        List<Property> properties = propertyMap.entrySet().stream()
                .map((entry) -> Property.eq(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
        return properties.toArray(new Property[properties.size()]);
    }

    /**
     * Depth-first walk over edges in both directions. A vertex is added before recursing, so
     * cycles stop once a vertex is seen again. References are recorded but not expanded. The edge
     * set removes duplicates when the same edge is reached from both ends.
     */
    private void collectVerticesAndEdges(Vertex vertex, Set<VertexRef> allVertices, Set<Edge> allEdges) {
        Iterable<Edge> vertexEdges = vertex.getEdges(Direction.BOTH);
        for (Edge edge : vertexEdges) {
            // add edge
            allEdges.add(edge);

            // add start vertex
            VertexRef start = edge.getStart();
            if (!allVertices.contains(start)) {
                allVertices.add(start);
                if (!start.isRef()) {
                    collectVerticesAndEdges((Vertex) start, allVertices, allEdges);
                }
            }

            // add end vertex
            VertexRef end = edge.getEnd();
            if (!allVertices.contains(end)) {
                allVertices.add(end);
                if (!end.isRef()) {
                    collectVerticesAndEdges((Vertex) end, allVertices, allEdges);
                }
            }
        }
    }

    /**
     * Orders vertices by key value string: null sorts before any non-null value, and two nulls
     * compare equal.
     */
    class KeyVertex implements Comparable<KeyVertex> {
        private String keyValue;
        private VertexRef vertex;

        KeyVertex(String keyProperty, VertexRef vertex) {
            // The key value is kept as a string, so numeric keys compare textually, for example
            // "10" before "9".
            this.keyValue = Objects.toString(vertex.getProperty(keyProperty), null);
            this.vertex = vertex;
        }

        @Override
        public int compareTo(KeyVertex other) {
            if (keyValue == null) {
                return other.keyValue == null ? 0 : Integer.MIN_VALUE;
            }
            if (other.keyValue == null) {
                return Integer.MAX_VALUE;
            }
            return keyValue.compareTo(other.keyValue);
        }
    }

    /**
     * Orders edges by label using plain string comparison.
     */
    class KeyEdge implements Comparable<KeyEdge> {
        private String type;
        private Edge edge;

        public KeyEdge(Edge edge) {
            this.type = edge.getLabel();
            this.edge = edge;
        }

        @Override
        public int compareTo(KeyEdge other) {
            if (type == null) {
                return Integer.MIN_VALUE;
            }
            return type.compareTo(other.type);
        }

    }

}
