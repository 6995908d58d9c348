/*
 * Tests that statements built with GraphStatementBuilderImpl render, through
 * CypherStatementFactoryImpl, to an exact Cypher string and parameter map. Each test chains the
 * fluent API (match, where, with, returnValue, merge, create, set, remove, delete, foreach, call)
 * and hands the result to assertCypher. Literal values become numbered parameters $param0, $param1
 * and so on, in the order they appear in the emitted text. Aliases, labels, operators and
 * SKIP/LIMIT counts are written inline. The last test checks that CypherGraphAggregateResult
 * regroups column-wise results into rows.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Merge;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.WriteStatements;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherStatement;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.EdgeFactoryImpl;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.VertexFactoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GraphStatementBuilderTest {

    /**
     * One builder serves every statement in a test, yet each statement numbers its parameters from
     * $param0 again, as the three merges in mergeWithConditionalSets show.
     */
    private final GraphStatementBuilderImpl builder = new GraphStatementBuilderImpl();
    private final CypherStatementFactoryImpl factory = new CypherStatementFactoryImpl();

    /**
     * The factories are wired in the constructor, so the builder has them before any test method
     * builds a statement.
     */
    GraphStatementBuilderTest() {
        builder.setVertexFactory(new VertexFactoryImpl());
        builder.setEdgeFactory(new EdgeFactoryImpl());
    }

    /**
     * Text is compared exactly, so spacing, backtick quoting and parentheses are all part of what
     * is checked. Parameters are compared with Map equality, so key order does not matter, but
     * every key and value must match; Map.of() means no parameters at all.
     */
    private void assertCypher(String cypher, Map<String, Object> parameters, GraphStatement statement) {
        CypherStatement emitted = factory.create(statement);
        assertEquals(cypher, emitted.getStatement());
        assertEquals(parameters, emitted.getParameters());
    }

    @Test
    void whereJoinsConditionsAndTestsFieldsListsAndEdges() {
        // Each composite wraps its operands in one pair of parentheses, and NOT wraps its operand
        // too. The value 30 becomes $param0, and the whole list becomes the single parameter
        // $param1 for IN. hasRelationship renders as a pattern predicate whose far end is an
        // anonymous node.
        assertCypher("MATCH (n0:Person) WHERE (n0.`age` = $param0 OR (NOT (n0.`email` IS NULL) AND "
                        + "toLower(TRIM(n0.`name`)) IN $param1 AND (n0)-[:KNOWS]->())) RETURN n0",
                Map.of("param0", 30, "param1", List.of("ann", "bob")),
                builder.match(Criteria.match("n0", "Person"))
                        .where(Operators.composite("OR",
                                Operators.eq(Operands.field("n0", "age"), Operands.value(30)),
                                Operators.composite("AND",
                                        Operators.not(Operators.field(Operands.field("n0", "email"), "IS NULL")),
                                        Operators.in(Operands.toLower(Operands.trim(Operands.field("n0", "name"))),
                                                Operands.values(List.of("ann", "bob"))),
                                        Operators.hasRelationship(Operands.alias("n0"), Direction.OUTGOING, "KNOWS"))))
                        .returnValue(Results.alias("n0")));
    }

    @Test
    void returnAndWithOrderSkipAndLimit() {
        // WITH takes its own ORDER BY, SKIP and LIMIT through the *With methods, separate from
        // those after RETURN. false renders DESC and true renders no keyword. MULTIPLY is
        // parenthesized. Results.field prints n0.name without backticks, unlike Operands.field.
        // The empty map shows that skip and limit counts are inlined, not parameters.
        assertCypher("MATCH (n0:Person) WHERE n0 IS NOT NULL WITH n0 ORDER BY n0.`name` DESC SKIP 1 LIMIT 5 "
                        + "RETURN n0.name AS name ORDER BY (n0.`age` * n0.`rank`) SKIP 2 LIMIT 3",
                Map.of(),
                builder.match(Criteria.match("n0", "Person"))
                        .where(Operators.alias(Operands.alias("n0"), "IS NOT NULL"))
                        .with(Results.alias("n0"))
                        .orderByWith(OrderBy.by(Operands.field("n0", "name"), false))
                        .skipWith(1)
                        .limitWith(5)
                        .returnValue(Results.field("n0", "name").as("name"))
                        .orderBy(OrderBy.by(Operands.operator(Operands.OperatorOperand.Type.MULTIPLY,
                                Operands.field("n0", "age"), Operands.field("n0", "rank")), true))
                        .skip(2)
                        .limit(3));
        // Calling returnValue with no results throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> builder.match(Criteria.match("n0")).returnValue());
    }

    @Test
    void optionalMatchOfAVariableLengthPathWithAggregatesAndCollect() {
        // vertexProperties renders as an inline map whose value is a parameter. Matching the alias
        // n0 alone reuses the bound node without its label. INCOMING gives <-[...]-, several types
        // are joined with |, and length(1, 3) gives *1..3. COUNT with a null operand renders
        // count(*), and collect of two aliases renders the list [n1, n2].
        assertCypher("MATCH (n0:Person {`name`: $param0}) OPTIONAL MATCH (n0)<-[n2:KNOWS|LIKES*1..3]-(n1) "
                        + "RETURN labels(n0) AS labels, count(*) AS friends, count(n1) AS known, max(id(n1)) AS top, "
                        + "COLLECT([n1, n2]) AS pairs",
                Map.of("param0", "Ann"),
                builder.match(Criteria.match("n0", "Person").vertexProperties(Property.eq("name", "Ann")))
                        .optionalMatch(Criteria.match("n0").relatesTo(Direction.INCOMING, "n2", "KNOWS", "LIKES")
                                .length(1, 3).vertex("n1"))
                        .returnValue(Results.label("n0").as("labels"),
                                Results.aggregate(Results.AggregateResult.CalculationType.COUNT, null).as("friends"),
                                Results.aggregate(Results.AggregateResult.CalculationType.COUNT, Operands.alias("n1")).as("known"),
                                Results.aggregate(Results.AggregateResult.CalculationType.MAX, Operands.id("n1")).as("top"),
                                Results.collect(Results.alias("n1"), Results.alias("n2")).as("pairs")));
    }

    @Test
    void mergeWithConditionalSets() {
        // A ref with a null id and the key property name = "Ann" renders as the MERGE pattern,
        // which takes $param0. onCreate and onMatch choose where the following conditionalSet
        // calls go: the visits set, chained after seen, joins the same ON MATCH SET, separated by
        // a comma.
        assertCypher("MERGE (n0:Person {`name`: $param0}) ON CREATE SET n0.`created` = $param1 "
                        + "ON MATCH SET n0.`seen` = $param2, n0.`visits` = $param3 RETURN id(n0) AS id",
                Map.of("param0", "Ann", "param1", 1, "param2", 2, "param3", 3),
                builder.merge("n0", new VertexFactoryImpl().ref((Long) null, "name", "Ann", "Person"))
                        .onCreate().conditionalSet(Operands.field("n0", "created"), 1)
                        .onMatch().conditionalSet(Operands.field("n0", "seen"), 2)
                        .conditionalSet(Operands.field("n0", "visits"), 3)
                        .returnValue(Results.id("n0").as("id")));

        // Here the plain set is called before onCreate, yet ON CREATE SET is emitted first.
        // Numbering follows emitted order, not call order: created gets $param1 and seen gets
        // $param2.
        Merge merge = builder.merge("n0", new VertexFactoryImpl().ref((Long) null, "name", "Ann", "Person"));
        merge.set(Operands.field("n0", "seen"), 2);
        merge.onCreate().conditionalSet(Operands.field("n0", "created"), 1);
        assertCypher("MERGE (n0:Person {`name`: $param0}) ON CREATE SET n0.`created` = $param1 SET n0.`seen` = $param2",
                Map.of("param0", "Ann", "param1", 1, "param2", 2), merge);

        // merge chained on a Match appends a MERGE clause, and a vertex with a label but no
        // properties renders without a map.
        assertCypher("MATCH (n0:Person) MERGE (n1:Pet) ON CREATE SET n1.`created` = $param0",
                Map.of("param0", 1),
                builder.match(Criteria.match("n0", "Person")).merge("n1", new VertexFactoryImpl().vertex("Pet"))
                        .onCreate().conditionalSet(Operands.field("n1", "created"), 1));
    }

    @Test
    void matchThenCreateEachWriteAndSetWhatItCreated() {
        // Both create calls are made on the same Match, and each appends a CREATE in call order.
        // The edge create takes the from-alias n0, the edge alias n2 and the to-alias n1, and its
        // two empty refs render as the bare aliases. The set chained after it can target n2, which
        // that create introduced.
        Match match = builder.match(Criteria.match("n0", "Person"));
        match.create("n1", new VertexFactoryImpl().vertex("Pet"));
        match.create("n0", "n2", "n1", new EdgeFactoryImpl().edge("OWNS", new VertexFactoryImpl().ref(), new VertexFactoryImpl().ref()))
                .set(Operands.field("n2", "since"), 2020);
        assertCypher("MATCH (n0:Person) CREATE (n1:Pet) CREATE (n0)-[n2:OWNS]->(n1) SET n2.`since` = $param0",
                Map.of("param0", 2020), match);
    }

    @Test
    void removeDeleteAndForeach() {
        // SUBTRACT renders as a parenthesized expression, and its literal 1 becomes $param0.
        // remove renders REMOVE with the field backtick-quoted.
        assertCypher("MATCH (n0:Person) SET n0.`age` = (n0.`age` - $param0) REMOVE n0.`email`",
                Map.of("param0", 1),
                builder.match(Criteria.match("n0", "Person"))
                        .set(Operands.field("n0", "age"), Operands.operator(Operands.OperatorOperand.Type.SUBTRACT,
                                Operands.field("n0", "age"), Operands.value(1)))
                        .remove(Operands.field("n0", "email")));
        // A true first argument to delete gives DETACH DELETE.
        assertCypher("MATCH (n0:Person) DETACH DELETE n0", Map.of(),
                builder.match(Criteria.match("n0", "Person")).delete(true, Results.alias("n0")));
        // foreach iterates the alias edges that WITH introduced, binding each element to e. A
        // collect of a single alias still renders as a list, [n2], and delete(false, ...) inside
        // the loop gives a plain DELETE.
        assertCypher("MATCH (n0:Person)-[n2:KNOWS]->(n1) WITH n0, COLLECT([n2]) AS edges "
                        + "FOREACH(e IN edges | DELETE e)",
                Map.of(),
                builder.match(Criteria.match("n0", "Person").relatesTo(Direction.OUTGOING, "n2", "KNOWS").vertex("n1"))
                        .with(Results.alias("n0"), Results.collect(Results.alias("n2")).as("edges"))
                        .foreach("edges", "e", WriteStatements.delete(false, Results.alias("e"))));
    }

    @Test
    void callWithParameters() {
        // call keeps the parameter names it is given ($label, $property) instead of numbering
        // them.
        assertCypher("CALL spectrum.schema.isExistingIndex($label, $property)",
                Map.of("label", "Person", "property", "name"),
                builder.call("spectrum.schema.isExistingIndex",
                        Parameter.of("label", "Person"), Parameter.of("property", "name")));
    }

    @Test
    void aggregateResultTurnsColumnsIntoRows() {
        // addResult appends each value to its column in call order. The aggregate result pairs the
        // i-th value of every column into row i: Ann with 30 in row 0, and Bob with 40 in row 1.
        CypherGraphResult result = new CypherGraphResult();
        result.addResult("name", "Ann");
        result.addResult("age", 30);
        result.addResult("name", "Bob");
        result.addResult("age", 40);
        CypherGraphAggregateResult rows = new CypherGraphAggregateResult(result);
        assertEquals(java.util.Set.of("name", "age"), rows.aliases());
        List<Map<String, Object>> list = new ArrayList<>();
        rows.forEach(list::add);
        assertEquals(List.of(Map.of("name", "Ann", "age", 30), Map.of("name", "Bob", "age", 40)), list);
    }
}
