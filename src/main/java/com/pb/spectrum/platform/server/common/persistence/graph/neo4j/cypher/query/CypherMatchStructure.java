/*
 * Represents one MATCH or OPTIONAL MATCH clause of a statement and renders it as Cypher text. The
 * constructor turns each VertexCriteria into a CypherVertexMatchClause. The where, with and
 * returnValue methods record this clause's filter, WITH part and RETURN part. Every create, merge,
 * set, delete, remove, foreach and further match call is forwarded to the parent statement, so a
 * fluent chain keeps building that same statement. The orderBy, skip and limit methods and their
 * With variants only work after returnValue or with has stored its structure. emit writes the
 * keyword, the comma-separated patterns, then the WHERE, WITH and RETURN parts in that order.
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
import com.pb.spectrum.api.persistence.graph.query.Operation;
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
import java.util.List;
import java.util.Objects;

/**
 * Contains a single clause for a cypher query without specific props as to what needs to happen after the match is made.
 */
class CypherMatchStructure extends CypherStructure implements Operation, Where, With, Return {

    /**
     * When true, emit prefixes the clause with OPTIONAL.
     */
    private boolean optional;
    /**
     * One entry per criteria given to the constructor, kept in argument order, and emit joins them
     * with commas. An empty varargs call leaves the list empty, so only the MATCH keyword is
     * written.
     */
    private List<CypherVertexMatchClause> matchClauses = new ArrayList<>();
    /**
     * Filter for this clause. Each where call replaces the previous one, and it stays null if
     * where is never called.
     */
    private Operator whereOperator;
    /**
     * Set by with. While null, no WITH part is emitted and the With-variant paging methods throw.
     */
    private CypherWithStructure withStructure;
    /**
     * Set by returnValue. While null, no RETURN part is emitted and orderBy, skip and limit throw.
     */
    private CypherReturn returnValue;

    /**
     * The parent receives the forwarded write and match calls, and it is what where and with
     * return.
     */
    CypherMatchStructure(GraphStatement parent, boolean optional, VertexCriteria... criteria) {
        super(parent);
        this.optional = optional;
        for (VertexCriteria vertexCriteria : criteria) {
            CypherVertexMatchClause matchClause = new CypherVertexMatchClause(vertexCriteria);
            matchClauses.add(matchClause);
        }
    }

    /**
     * Starts a new clause on the parent rather than extending this one.
     */
    @Override
    public Match match(VertexCriteria... criteria) {
        return getParent().match(criteria);
    }

    public Match optionalMatch(VertexCriteria... criteria) {
        return getParent().optionalMatch(criteria);
    }

    /**
     * Stores the filter on this clause and returns the parent. A later where call on the parent
     * then reaches whichever clause is last at that time.
     */
    public Where where(Operator operator) {
        whereOperator = operator;
        return getParent();
    }

    public Create create(String alias, Vertex vertex) {
        return getParent().create(alias, vertex);
    }

    public Create create(String fromAlias, String edgeType, String toAlias, Property... properties) {
        return getParent().create(fromAlias, edgeType, toAlias, properties);
    }

    public Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        return getParent().create(fromAlias, edgeAlias, toAlias, edge);
    }

    public Merge merge(String alias, Vertex vertex) {
        return getParent().merge(alias, vertex);
    }

    public Merge merge(String fromAlias, String edgeType, String toAlias, Property... properties) {
        return getParent().merge(fromAlias, edgeType, toAlias, properties);
    }

    @Override
    public Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        return getParent().merge(fromAlias, edgeAlias, toAlias, edge);
    }
    
    /**
     * Wraps the raw value with Operands.value so the parent receives the Operand overload.
     */
    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Object value) {
        return getParent().set(field, Operands.value(value));
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand alias, Operand operand) {
        return getParent().set(alias, operand);
    }

    @Override
    public WriteGraphStatement delete(boolean detach, Results.AliasResult... aliases) {
        return getParent().delete(detach, aliases);
    }

    @Override
    public WriteGraphStatement remove(Operands.FieldOperand field) {
        return getParent().remove(field);
    }

    public WriteGraphStatement foreach(String collection, String variable, GraphStatement statement) {
        return getParent().foreach(collection, variable, statement);
    }

    /**
     * Rejects an empty alias list with IllegalArgumentException. A second call replaces the
     * earlier CypherReturn, which drops any ordering, skip or limit applied to it. Returns this
     * clause, not the parent.
     */
    @Override
    public Return returnValue(Result... aliases) {
        if (aliases.length == 0) {
            throw new IllegalArgumentException("At least one alias is required");
        }
        
        returnValue = new CypherReturn(aliases);
        return this;
    }

    /**
     * Builds the WITH part bound to the parent and returns the parent. A second call replaces the
     * earlier WITH part.
     */
    @Override
    public With with(Result... aliases) {
        withStructure = new CypherWithStructure(getParent(), aliases);
        return getParent();
    }
    
    /**
     * Paging calls are applied to the stored CypherReturn. Without one, an IllegalStateException
     * names the call that came too early.
     */
    public Return orderBy(OrderBy... orderBy) {
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'orderBy'");
        }
        return returnValue.orderBy(orderBy);
    }

	public Return skip(long skip) {
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'skip'");
        }
		return returnValue.skip(skip);
	}

	public Return limit(long limit) {
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'limit'");
        }
        return returnValue.limit(limit);
	}

    /**
     * Same rule as orderBy, but for the WITH part: with must have been called on this clause
     * first.
     */
    public With orderByWith(OrderBy... orderBy) {
        if (withStructure == null) {
            throw new IllegalStateException("Must call 'with' before calling 'orderBy'");
        }
        return withStructure.orderByWith(orderBy);
    }

    public With skipWith(long skip) {
        if (withStructure == null) {
            throw new IllegalStateException("Must call 'with' before calling 'skip'");
        }
        return withStructure.skipWith(skip);
    }

    public With limitWith(long limit) {
        if (withStructure == null) {
            throw new IllegalStateException("Must call 'with' before calling 'limit'");
        }
        return withStructure.limitWith(limit);
    }

    /**
     * For example, optional set with two criteria gives OPTIONAL MATCH p1, p2, followed by
     * whatever text the WHERE, WITH and RETURN emitters add.
     */
    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        if (optional) {
            builder.append("OPTIONAL ");
        }
        builder.append("MATCH ");
        
        // isFirst puts the separator only between patterns, never before the first one.
        boolean isFirst = true;
        for (CypherVertexMatchClause matchClause : matchClauses) {
            if (!isFirst) {
                builder.append(", ");
            }
            matchClause.emit(builder, context);
            isFirst = false;
        }
        
        // whereOperator is passed even when null, unlike the WITH and RETURN parts, which are
        // null-checked here.
        CypherWhereEmitter.emit(whereOperator, builder, context);
        
        if (withStructure != null) {
            withStructure.emit(builder, context);
        }
        
        if (returnValue != null) {
            returnValue.emit(builder, context);
        }
    }

    /**
     * Equality compares the clause content only. The parent statement is not part of it, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherMatchStructure that = (CypherMatchStructure) o;
        return optional == that.optional &&
                Objects.equals(matchClauses, that.matchClauses) &&
                Objects.equals(whereOperator, that.whereOperator) &&
                Objects.equals(withStructure, that.withStructure) &&
                Objects.equals(returnValue, that.returnValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(optional, matchClauses, whereOperator, withStructure, returnValue);
    }

    @Override
    public String toString() {
        return "CypherMatchStructure{" +
                "optional=" + optional +
                ", matchClauses=" + matchClauses +
                ", whereOperator=" + whereOperator +
                ", withStructure=" + withStructure +
                ", returnValue=" + returnValue +
                '}';
    }
}
