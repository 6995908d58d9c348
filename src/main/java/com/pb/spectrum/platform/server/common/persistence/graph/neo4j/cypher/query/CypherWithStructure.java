/*
 * Holds the WITH part of a match statement: its projected aliases, ordering, skip, limit, an
 * optional WHERE filter and an optional RETURN. Most fluent calls forward to the parent statement,
 * so the chain continues there. The where and returnValue calls store their argument here and then
 * hand back the parent. The orderByWith, skipWith and limitWith calls return this object, so
 * paging can be chained on the WITH itself. The parent later calls emit, which writes all of this
 * state as one block in a fixed order.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.Create;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Merge;
import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.query.Where;
import com.pb.spectrum.api.persistence.graph.query.With;
import com.pb.spectrum.api.persistence.graph.query.WriteGraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

class CypherWithStructure implements With {

    /**
     * The enclosing statement. Every forwarded call goes to it, and it receives the chain after
     * where and returnValue.
     */
    private CypherMatchStructureStatement parent;
    private List<Result> aliases;
    private List<OrderBy> orderBys;
    /**
     * skip starts at 0 and limit at Integer.MAX_VALUE - 1 (2147483646). CypherReturnEmitter gets
     * these values unless skipWith or limitWith changes them.
     */
    private long skip;
    private long limit;
    private Operator whereOperator;

    private CypherReturn cypherReturn;

    CypherWithStructure(CypherMatchStructureStatement parent, Result... aliases) {
        skip = 0;
        limit = Integer.MAX_VALUE - 1;
        this.aliases = Arrays.asList(aliases);
        this.parent = parent;
    }

    @Override
    public Match match(VertexCriteria... criteria) {
        return parent.match(criteria);
    }

    @Override
    public Match optionalMatch(VertexCriteria... criteria) {
        return parent.optionalMatch(criteria);
    }

    @Override
    public Where where(Operator operator) {
        // Only the last operator is kept, so a second call replaces the first. It is emitted after
        // this WITH's projection, not by the parent.
        this.whereOperator = operator;
        return parent;
    }

    @Override
    public With with(Result... aliases) {
        return parent.with(aliases);
    }

    @Override
    public Create create(String alias, Vertex vertex) {
        return parent.create(alias, vertex);
    }

    @Override
    public Create create(String fromAlias, String edgeType, String toAlias, Property... properties) {
        return parent.create(fromAlias, edgeType, toAlias, properties);
    }

    @Override
    public Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        return parent.create(fromAlias, edgeAlias, toAlias, edge);
    }

    @Override
    public Merge merge(String alias, Vertex vertex) {
        return parent.merge(alias, vertex);
    }

    @Override
    public Merge merge(String fromAlias, String edgeType, String toAlias, Property... properties) {
        return parent.merge(fromAlias, edgeType, toAlias, properties);
    }

    @Override
    public Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        return parent.merge(fromAlias, edgeAlias, toAlias, edge);
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Object value) {
        // A plain value is wrapped with Operands.value, so the parent handles both set overloads
        // through its operand form.
        return parent.set(field, Operands.value(value));
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Operand operand) {
        return parent.set(field, operand);
    }

    @Override
    public WriteGraphStatement delete(boolean detach, Results.AliasResult... aliases) {
        return parent.delete(detach, aliases);
    }

    @Override
    public WriteGraphStatement remove(Operands.FieldOperand field) {
        return parent.remove(field);
    }

    @Override
    public WriteGraphStatement foreach(String collection, String variable, GraphStatement statement) {
        return parent.foreach(collection, variable, statement);
    }

    @Override
    public With orderByWith(OrderBy... orderBy) {
        // The list is created on first use. Repeated calls append, so ordering keys build up in
        // call order; with no call at all, the emitter receives null.
        if (orderBys == null) {
            orderBys = new ArrayList<>();
        }
        Collections.addAll(orderBys, orderBy);
        return this;
    }

    @Override
    public With skipWith(long skip) {
        // Overwrites any earlier skip; no range check is made here.
        this.skip = skip;
        return this;
    }

    @Override
    public With limitWith(long limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public Return returnValue(Result... aliases) {
        // An empty varargs call is rejected before anything is stored. A later valid call replaces
        // an earlier return.
        if (aliases.length == 0) {
            throw new IllegalArgumentException("At least one alias is required");
        }
        cypherReturn = new CypherReturn(aliases);
        // Returns the parent, so the chain continues on the enclosing statement.
        return parent;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        // Emission order is " WITH " and the alias text, then order, skip and limit, then WHERE,
        // then the stored return if any.
        builder.append(" ");
        builder.append("WITH ");

        CypherResultEmitter.emit(aliases, builder, context);

        CypherReturnEmitter.emit(orderBys, skip, limit, builder);
        CypherWhereEmitter.emit(whereOperator, builder, context);

        if (cypherReturn != null) {
            cypherReturn.emit(builder, context);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherWithStructure that = (CypherWithStructure) o;
        // The parent is left out, so two WITH parts with the same state under different statements
        // compare equal.
        return skip == that.skip &&
                limit == that.limit &&
                Objects.equals(aliases, that.aliases) &&
                Objects.equals(orderBys, that.orderBys) &&
                Objects.equals(whereOperator, that.whereOperator) &&
                Objects.equals(cypherReturn, that.cypherReturn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aliases, orderBys, skip, limit, whereOperator, cypherReturn);
    }

    @Override
    public String toString() {
        return "CypherWithStructure{" +
                "aliases=" + aliases +
                ", orderBys=" + orderBys +
                ", skip=" + skip +
                ", limit=" + limit +
                ", whereOperator=" + whereOperator +
                ", cypherReturn=" + cypherReturn +
                '}';
    }
}
