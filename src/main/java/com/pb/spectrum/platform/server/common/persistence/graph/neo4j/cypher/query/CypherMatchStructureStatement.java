/*
 * Builds a complete Cypher statement through a fluent chain and renders it as text. match and
 * optionalMatch each append a CypherMatchStructure with this object as parent. Calls that concern
 * a single clause (where, with and the With paging methods) go to the most recent one. create and
 * merge append write structures, while set, delete, remove, foreach and the ON CREATE and ON MATCH
 * setters collect into statement-level state. Most builder methods return this object, so the
 * chain continues through it whatever interface type is declared. emit writes match clauses, write
 * clauses, ON CREATE, ON MATCH, the SET, DELETE, REMOVE and FOREACH parts, and finally RETURN.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.EdgeFactory;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.query.Create;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Merge;
import com.pb.spectrum.api.persistence.graph.query.OnMergeSet;
import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operation;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.query.Where;
import com.pb.spectrum.api.persistence.graph.query.With;
import com.pb.spectrum.api.persistence.graph.query.WriteGraphStatement;
import com.pb.spectrum.api.persistence.graph.query.WriteStatements;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Supports the use of multiple cypher clauses as required by 'with', etc.
 */
class CypherMatchStructureStatement implements Match, Where, With, CypherSet, Operation, Create, Merge, OnMergeSet, Return, Emitter {

    /**
     * Match clauses in call order. Clause-level calls act on the last element, and they throw
     * IndexOutOfBoundsException when no match has been added yet.
     */
    private List<CypherMatchStructure> structures = new ArrayList<>();
    /**
     * Create and merge clauses in call order, each emitted after all match clauses.
     */
    private List<CypherWriteStructureStatement> writeStructures = new ArrayList<>();
    /**
     * Replaced by each onCreate call, so only the latest ON CREATE block is emitted.
     */
    private CypherOnMergeStructure onCreateStructure;
    /**
     * Replaced by each onMatch call, so only the latest ON MATCH block is emitted.
     */
    private CypherOnMergeStructure onMatchStructure;
    /**
     * Equality operators from set calls, kept in call order and handed to
     * CypherWriteStatementEmitter.
     */
    private List<Operator> sets = new ArrayList<>();
    /**
     * Shared by every delete call: the last call's flag applies to all collected deletes.
     */
    private boolean detach;
    /**
     * deletes, removes and foreaches stay null until first used. After that they keep insertion
     * order and drop duplicates.
     */
    private Set<Results.AliasResult> deletes;
    private Set<Operands.FieldOperand> removes;
    private Set<WriteStatements.ForeachStatement> foreaches;
    private CypherReturn cypherReturn;
    /**
     * The factories are used only by the create and merge overloads that take an edge type and
     * properties, to build the Edge and its two end values.
     */
    private VertexFactory vertexFactory;
	private EdgeFactory edgeFactory;
    /**
     * Points at whichever ON CREATE or ON MATCH block was started last, and conditionalSet adds to
     * it.
     */
    private OnMergeSet currentSet = null;

    CypherMatchStructureStatement(VertexFactory vertexFactory, EdgeFactory edgeFactory) {
        this.vertexFactory = vertexFactory;
		this.edgeFactory = edgeFactory;
    }

    @Override
    public Match match(VertexCriteria... criteria) {
        // The new clause gets this statement as parent, so the calls it forwards come back here.
        CypherMatchStructure cypherMatchStructure = new CypherMatchStructure(this, false, criteria);
        structures.add(cypherMatchStructure);
        return this;
    }

    public Match optionalMatch(VertexCriteria... criteria) {
        CypherMatchStructure cypherMatchStructure = new CypherMatchStructure(this, true, criteria);
        structures.add(cypherMatchStructure);
        return this;
    }

    @Override
    public Where where(Operator operator) {
        // Filters the latest match clause and returns whatever that clause's where returns.
        return structures.get(structures.size() - 1).where(operator);
    }

    public Create create(String alias, Vertex vertex) {
        writeStructures.add(new CypherWriteStructureStatement(alias, CypherWriteType.Create, vertex));
        return this;
    }

    /**
     * The edge is built from the type and properties, with endpoints from vertexFactory.ref(). The
     * type string is then passed in the position where the next overload passes an edge alias.
     */
    public Create create(String fromAlias, String edgeType, String toAlias, Property... properties) {
        Edge edge = edgeFactory.edge(edgeType, vertexFactory.ref(), vertexFactory.ref(), properties);
        writeStructures.add(new CypherWriteStructureStatement(fromAlias, edgeType, toAlias, CypherWriteType.Create, edge));
        return this;
    }

    public Create create(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        writeStructures.add(new CypherWriteStructureStatement(fromAlias, edgeAlias, toAlias, CypherWriteType.Create, edge));
        return this;
    }

    public Merge merge(String alias, Vertex vertex) {
        writeStructures.add(new CypherWriteStructureStatement(alias, CypherWriteType.Merge, vertex));
        return this;
    }

    /**
     * Works as the matching create overload, but records the Merge write type.
     */
    public Merge merge(String fromAlias, String edgeType, String toAlias, Property... properties) {
        Edge edge = edgeFactory.edge(edgeType, vertexFactory.ref(), vertexFactory.ref(), properties);
        writeStructures.add(new CypherWriteStructureStatement(fromAlias, edgeType, toAlias, CypherWriteType.Merge, edge));
        return this;
    }

    @Override
    public Merge merge(String fromAlias, String edgeAlias, String toAlias, Edge edge) {
        writeStructures.add(new CypherWriteStructureStatement(fromAlias, edgeAlias, toAlias, CypherWriteType.Merge, edge));
        return this;
    }
    
    @Override
    public With with(Result... aliases) {
        // The WITH part belongs to the latest match clause. That clause's return value is ignored,
        // so the chain stays on this statement.
        structures.get(structures.size() - 1).with(aliases);
        return this;
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Object value) {
        this.addSet(field, Operands.value(value));
        return this;
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Operand operand) {
        this.addSet(field, operand);
        return this;
    }

    /**
     * Aliases from repeated calls accumulate, and detach is overwritten on each call.
     */
    @Override
    public WriteGraphStatement delete(boolean detach, Results.AliasResult... results) {
        if (deletes == null) {
            deletes = new LinkedHashSet<>();
        }
        this.detach = detach;
        deletes.addAll(Arrays.asList(results));
        return this;
    }

    @Override
    public WriteGraphStatement remove(Operands.FieldOperand field) {
        if (removes == null) {
            removes = new LinkedHashSet<>();
        }
        removes.add(field);
        return this;
    }

    public WriteGraphStatement foreach(String collection, String variable, GraphStatement statement) {
        if (foreaches == null) {
            foreaches = new LinkedHashSet<>();
        }
        foreaches.add(WriteStatements.foreach(collection, variable, statement));
        return this;
    }

    /**
     * Starts a fresh ON CREATE block, discarding any earlier one along with its sets, and makes it
     * the target of conditionalSet.
     */
    public OnMergeSet onCreate() {
        onCreateStructure = new CypherOnMergeStructure(this, CypherWriteType.Create);
        currentSet = onCreateStructure;
        return this;
    }

    /**
     * Throws IllegalStateException until onCreate or onMatch has been called. After that it adds
     * to the most recently started block.
     */
    @Override
    public OnMergeSet conditionalSet(Operands.AliasOperand field, Object value) {
        if (currentSet == null) {
            throw new IllegalStateException("conditionalSet cannot be called before onCreate or onMerge");
        }
        currentSet.conditionalSet(field, value);
        return this;
    }

    @Override
    public OnMergeSet onMatch() {
        onMatchStructure = new CypherOnMergeStructure(this, CypherWriteType.Merge);
        currentSet = onMatchStructure;
        return this;
    }

    /**
     * An empty alias list is rejected. A repeated call replaces the earlier return, and its paging
     * with it.
     */
    @Override
    public Return returnValue(Result... aliases) {
        if (aliases.length == 0) {
            throw new IllegalArgumentException("At least one alias is required for return");
        }
        cypherReturn = new CypherReturn(aliases);
        return this;
    }

    /**
     * With a statement-level return, paging applies to that return. Otherwise the latest match
     * clause must have its own return, or it throws IllegalStateException.
     */
    public Return orderBy(OrderBy... orderBy) {
        if (cypherReturn == null) {
        	//No return on this statement yet, so delegate to the most recent match structure
            structures.get(structures.size() - 1).orderBy(orderBy);
            return this;
        }
        
        cypherReturn.orderBy(orderBy);
        return this;
    }

	public Return skip(long skip) {
        if (cypherReturn == null) {
        	//No return on this statement yet, so delegate to the most recent match structure
            structures.get(structures.size() - 1).skip(skip);
            return this;
        }
        
		cypherReturn.skip(skip);
		return this;
	}

	public Return limit(long limit) {
        if (cypherReturn == null) {
        	//No return on this statement yet, so delegate to the most recent match structure
            structures.get(structures.size() - 1).limit(limit);
            return this;
        }
        
        cypherReturn.limit(limit);
        return this;
	}
	
	/**
	 * Applied to the WITH part of the latest match clause, which throws IllegalStateException if
	 * with was not called on that clause.
	 */
	public With orderByWith(OrderBy... orderBy) {
		structures.get(structures.size() - 1).orderByWith(orderBy);
        return this;
	}

	public With skipWith(long skip) {

		structures.get(structures.size() - 1).skipWith(skip);
        return this;
	}

	public With limitWith(long limit) {
		structures.get(structures.size() - 1).limitWith(limit);
        return this;
	}

    /**
     * Match clauses are separated by single spaces with nothing in front, and each write clause
     * gets a leading space. For example, one match and one create give the match text, a space,
     * then the create text. The ON CREATE and ON MATCH blocks add their own leading space, and any
     * SET, DELETE, REMOVE, FOREACH and RETURN parts follow.
     */
    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        boolean isFirst = true;
        for (CypherMatchStructure structure : structures) {
            if (!isFirst) {
                builder.append(" ");
            }
            structure.emit(builder, context);
            isFirst = false;
        }
        for (CypherWriteStructureStatement writeStructure : writeStructures) {
            builder.append(" ");
            writeStructure.emit(builder, context);
        }
        if (onCreateStructure != null) {
            onCreateStructure.emit(builder, context);
        }
        if (onMatchStructure != null) {
            onMatchStructure.emit(builder, context);
        }

        // deletes, removes and foreaches may still be null here if their methods were never
        // called.
        CypherWriteStatementEmitter.emit(sets, deletes, detach, removes, foreaches, builder, context);

        if (cypherReturn != null) {
            cypherReturn.emit(builder, context);
        }
    }

    /**
     * A null alias throws IllegalArgumentException. The operand is stored as given on the right
     * side of an equality.
     */
    @Override
    public void addSet(Operands.AliasOperand alias, Operand operand) {
        if (alias == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        sets.add(Operators.eq(alias, operand));
    }

    /**
     * Equality covers all builder state, including currentSet, but not the vertex and edge
     * factories.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherMatchStructureStatement that = (CypherMatchStructureStatement) o;
        return detach == that.detach &&
                Objects.equals(structures, that.structures) &&
                Objects.equals(writeStructures, that.writeStructures) &&
                Objects.equals(onCreateStructure, that.onCreateStructure) &&
                Objects.equals(onMatchStructure, that.onMatchStructure) &&
                Objects.equals(sets, that.sets) &&
                Objects.equals(deletes, that.deletes) &&
                Objects.equals(removes, that.removes) &&
                Objects.equals(foreaches, that.foreaches) &&
                Objects.equals(cypherReturn, that.cypherReturn) &&
                Objects.equals(currentSet, that.currentSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(structures, writeStructures, onCreateStructure, onMatchStructure, sets, detach, deletes, removes, foreaches, cypherReturn, currentSet);
    }

    @Override
    public String toString() {
        return "CypherMatchStructureStatement{" +
                "structures=" + structures +
                ", writeStructures=" + writeStructures +
                ", onCreateStructure=" + onCreateStructure +
                ", onMatchStructure=" + onMatchStructure +
                ", sets=" + sets +
                ", detach=" + detach +
                ", deletes=" + deletes +
                ", removes=" + removes +
                ", cypherReturn=" + cypherReturn +
                ", currentSet=" + currentSet +
                '}';
    }
}
