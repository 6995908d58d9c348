/*
 * Converts a Neo4j driver Result into a CypherGraphResult keyed by return alias. convert first
 * walks every record, collecting nodes and relationships by id into insertion-ordered maps and
 * noting which aliases each id came from, while scalar values are added to the result at once.
 * Only after all records are read does it build one Vertex per node and then one Edge per
 * relationship, and it adds each of them under every alias it was seen with. The edge factory, and
 * the vertex factory when an endpoint node was not returned, must be set before convert meets a
 * relationship.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.GraphConverter;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.VertexImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.HashSetValuedHashMap;
import org.neo4j.driver.Record;
import org.neo4j.driver.Result;
import org.neo4j.driver.Value;
import org.neo4j.driver.internal.value.BooleanValue;
import org.neo4j.driver.internal.value.BytesValue;
import org.neo4j.driver.internal.value.DateTimeValue;
import org.neo4j.driver.internal.value.DateValue;
import org.neo4j.driver.internal.value.DurationValue;
import org.neo4j.driver.internal.value.ListValue;
import org.neo4j.driver.internal.value.LocalDateTimeValue;
import org.neo4j.driver.internal.value.LocalTimeValue;
import org.neo4j.driver.internal.value.MapValue;
import org.neo4j.driver.internal.value.NodeValue;
import org.neo4j.driver.internal.value.NullValue;
import org.neo4j.driver.internal.value.NumberValueAdapter;
import org.neo4j.driver.internal.value.PathValue;
import org.neo4j.driver.internal.value.RelationshipValue;
import org.neo4j.driver.internal.value.StringValue;
import org.neo4j.driver.internal.value.TimeValue;
import org.neo4j.driver.types.Node;
import org.neo4j.driver.types.Path;
import org.neo4j.driver.types.Relationship;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CypherGraphConverter implements GraphConverter {
	
	private static final Logger logger = LoggerFactory.getLogger(CypherGraphConverter.class);

	private VertexFactory vertexFactory;
	private EdgeFactory edgeFactory;

	public void setVertexFactory(VertexFactory vertexFactory) {
		this.vertexFactory = vertexFactory;
	}

	public void setEdgeFactory(EdgeFactory edgeFactory) {
		this.edgeFactory = edgeFactory;
	}

	@Override
	public GraphResult convert(Result result) {

		// No records returns the shared empty instance instead of a new result.
		if (!result.hasNext()) return CypherGraphResult.emptyResult();

		// Linked maps keep the order in which each id was first seen; a node returned again in a
		// later record replaces the stored Node but keeps its place.
		Map<Long, Node> nodeMap = new LinkedHashMap<>();
		Map<Long, Relationship> relationshipMap = new LinkedHashMap<>();
		MultiValuedMap<Long, Relationship> inRelationshipMap = new HashSetValuedHashMap<>();
		MultiValuedMap<Long,Relationship> outRelationshipMap = new HashSetValuedHashMap<>();
		// Set-valued multimaps drop duplicates, so an id seen under alias n in ten records is
		// still listed under n only once.
		MultiValuedMap<Long, String> nodeIdAliasMap = new HashSetValuedHashMap<>();
		MultiValuedMap<Long, String> relationshipIdAliasMap = new HashSetValuedHashMap<>();

		CypherGraphResult results = new CypherGraphResult();

		while (result.hasNext()) {
			Record record = result.next();
			logger.debug("Record: {}", record);
			organizeRecord( record, nodeMap, relationshipMap, results, inRelationshipMap, outRelationshipMap, nodeIdAliasMap, relationshipIdAliasMap);
		}

		Map<Long, Vertex> vertexMap = new LinkedHashMap<>();
		Map<Long, Edge> edgeMap = new LinkedHashMap<>();
		
		// Vertices are built before edges so getEdge can find both endpoints in vertexMap; an
		// endpoint absent from the result falls back to a reference made by the vertex factory.
		nodeMap.values().forEach(node -> getVertex(node, vertexMap));
		
		relationshipMap.values().forEach(relationship -> {
			Edge edge =  getEdge(relationship, vertexMap, edgeMap);
			edgeMap.put(relationship.id(), edge);
		});

		// A vertex seen under aliases a and b is added to both alias lists, once each, after every
		// scalar from the records.
		vertexMap.values().forEach(vertex -> {
			Collection<String> aliases = nodeIdAliasMap.get(vertex.getId());
			aliases.forEach( alias -> results.addResult(alias, vertex));
		});

		edgeMap.values().forEach(edge -> {
			Collection<String> aliases = relationshipIdAliasMap.get(edge.getId());
			aliases.forEach( alias -> results.addResult(alias, edge));
		});

		return results;
	}

	/**
	 * Pairs each column's key with its value by index, so the column name becomes the alias for
	 * everything found inside that value.
	 */
	private void organizeRecord(
			Record record,
			Map<Long,Node> nodeMap,
			Map<Long, Relationship> relationshipMap,
			CypherGraphResult results,
			MultiValuedMap<Long, Relationship> inRelationshipMap,
			MultiValuedMap<Long, Relationship> outRelationshipMap,
			MultiValuedMap<Long, String> nodeIdAliasMap,
			MultiValuedMap<Long, String> relationshipIdAliasMap) {

		logger.debug("Record: {}", record);

		for (int i = 0; i < record.size(); i++) {
			String alias = record.keys().get(i);
			Value value = record.get(i);

			organizeValue(value, nodeMap, relationshipMap, results, alias, nodeIdAliasMap, relationshipIdAliasMap, inRelationshipMap, outRelationshipMap);
		}

	}

	/**
	 * Sorts one value by its driver class. Nodes and relationships are stored by id under the
	 * alias, and paths and lists are unpacked with the same alias for each member. Scalar values
	 * go straight into the result, and maps contribute their Node and Relationship entries under
	 * their own keys. Any other value type throws UnsupportedOperationException.
	 */
	private void organizeValue(
			Value value,
			Map<Long,Node> nodeMap,
			Map<Long, Relationship> relationshipMap,
			CypherGraphResult results,
			String alias,
			MultiValuedMap<Long, String> nodeIdAliasMap,
			MultiValuedMap<Long, String> relationshipIdAliasMap,
			MultiValuedMap<Long, Relationship> inRelationshipMap,
			MultiValuedMap<Long, Relationship> outRelationshipMap) {

		if (NodeValue.class.isAssignableFrom(value.getClass())) {
			Node node = value.asNode();
			nodeIdAliasMap.put(node.id(), alias);
			organizeNode(nodeMap, node);
		} else if (RelationshipValue.class.isAssignableFrom(value.getClass())) {
			Relationship relationship = value.asRelationship();
			relationshipIdAliasMap.put(relationship.id(), alias);
			relationshipMap.put(relationship.id(), relationship);
		} else if (PathValue.class.isAssignableFrom(value.getClass())) {
			Path path = value.asPath();
			path.nodes().forEach(node ->  {
				nodeIdAliasMap.put(node.id(), alias);
				organizeNode(nodeMap, node);
			});
			path.relationships().forEach(relationship -> {
				relationshipIdAliasMap.put(relationship.id(), alias);
				relationshipMap.put(relationship.id(), relationship);
				organizeRelationship(inRelationshipMap, outRelationshipMap, relationship);
			});
		} else if (ListValue.class.isAssignableFrom(value.getClass())) {
			// Lists recurse, so a list of paths or a list of lists is flattened and every member
			// takes the outer alias.
			value.values().forEach(entry -> organizeValue(entry, nodeMap, relationshipMap, results, alias, nodeIdAliasMap, relationshipIdAliasMap, inRelationshipMap, outRelationshipMap));
		} else if (isObjectValue(value)) {
			results.addResult(alias, value.asObject());
		} else if (MapValue.class.isAssignableFrom(value.getClass())) {
			// In a map the entry key, not the column alias, becomes the alias; null entries are
			// skipped and a scalar entry throws.
			Map<String, Object> map = value.asMap();
			for (String key : map.keySet()) {
				Object mapValue = map.get(key);
				if (mapValue != null) {

					if ( mapValue instanceof Node ) {
						Node node = (Node)mapValue;
						nodeIdAliasMap.put(node.id(), key);
						organizeNode(nodeMap, node);
					} else if ( mapValue instanceof Relationship) {
						Relationship relationship = (Relationship)mapValue;
						relationshipIdAliasMap.put(relationship.id(), key);
						relationshipMap.put(relationship.id(), relationship);
					} else {
						throw new UnsupportedOperationException("Unsupported value type in map value: " + mapValue.getClass());
					}
				}
			}
		}
		else {
			throw new UnsupportedOperationException("Unsupported value type: " + value.getClass());
		}
	}

	/**
	 * Lists the driver value classes that are passed through as plain Java objects with asObject;
	 * NullValue is among them, so a null column still adds an entry under its alias.
	 */
	private boolean isObjectValue(Value value) {
		return
				BooleanValue.class.isAssignableFrom(value.getClass()) ||
						BytesValue.class.isAssignableFrom(value.getClass()) ||
						DateTimeValue.class.isAssignableFrom(value.getClass()) ||
						DateValue.class.isAssignableFrom(value.getClass()) ||
						DurationValue.class.isAssignableFrom(value.getClass()) ||
						NumberValueAdapter.class.isAssignableFrom(value.getClass()) ||
						LocalDateTimeValue.class.isAssignableFrom(value.getClass()) ||
						LocalTimeValue.class.isAssignableFrom(value.getClass()) ||
						NullValue.class.isAssignableFrom(value.getClass()) ||
						StringValue.class.isAssignableFrom(value.getClass()) ||
						TimeValue.class.isAssignableFrom(value.getClass());
	}

	private void organizeRelationship(MultiValuedMap<Long, Relationship> inRelationshipMap, MultiValuedMap<Long, Relationship> outRelationshipMap, Relationship relationship) {
		outRelationshipMap.put(relationship.startNodeId(), relationship);
		inRelationshipMap.put(relationship.endNodeId(), relationship);
	}

	private void organizeNode(Map<Long, Node> nodeMap, Node node) {
		nodeMap.put(node.id(), node);
	}
	
	
	/**
	 * Returns the vertex cached for the node id or builds one, so a node met twice yields one
	 * Vertex. Labels are reversed from the driver's order, so A, B becomes B, A, and properties
	 * are copied into a new HashMap.
	 */
	private Vertex getVertex(Node node, Map<Long,Vertex> vertexMap) {
		if (node == null) throw new IllegalStateException("node cannot be null");
		
		long id = node.id();
		Vertex vertex = vertexMap.get(id);
		if (vertex == null) {
			List<String> labels = new ArrayList<>();
			node.labels().forEach(labels::add);
			Collections.reverse(labels);
			vertex = new VertexImpl(id, labels.toArray(new String[labels.size()]));
			vertex.setProperties(new HashMap<>(node.asMap()));
			vertexMap.put(vertex.getId(), vertex);
		}
		return vertex;
	}
	
	/**
	 * Builds an Edge from the relationship's id, type and endpoint vertices, passing no properties
	 * to the factory, then copies the relationship's properties in. Each call makes a new Edge and
	 * records it in edgeMap.
	 */
	private Edge getEdge(Relationship relationship, Map<Long, Vertex> vertexMap, Map<Long, Edge> edgeMap) {
		if (relationship == null) throw new IllegalStateException("relationship cannot be null");
		
		VertexRef fromVertex = vertexMap.get(relationship.startNodeId());
		if (fromVertex == null)
			fromVertex = vertexFactory.ref(relationship.startNodeId());
		VertexRef toVertex = vertexMap.get(relationship.endNodeId());
		if (toVertex == null)
			toVertex = vertexFactory.ref(relationship.endNodeId());
		
		Edge edge = edgeFactory.edge(relationship.id(), relationship.type(), fromVertex, toVertex, new Property[0]);
		edge.setProperties(new HashMap<>(relationship.asMap()));
		edgeMap.put(edge.getId(), edge);
		return edge;
	}
}
