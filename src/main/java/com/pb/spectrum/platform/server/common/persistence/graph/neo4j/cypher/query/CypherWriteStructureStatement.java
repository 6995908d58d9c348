/*
 * Builds one CREATE, CREATE UNIQUE or MERGE statement around a single vertex or relationship
 * pattern. Fluent calls, most of which return this object, collect SET assignments, deletes,
 * removes, ON CREATE and ON MATCH blocks and a RETURN. conditionalSet writes into whichever ON
 * block was opened last, which is tracked in currentSet, so onCreate or onMatch must be called
 * first. Paging calls need returnValue first and delegate to the stored CypherReturn. emit writes
 * the keyword, the pattern, the ON blocks (for MERGE only), then the set, delete and remove text,
 * then the return.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Create;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Merge;
import com.pb.spectrum.api.persistence.graph.query.OnMergeSet;
import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.query.WriteGraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

class CypherWriteStructureStatement implements Create, Merge, OnMergeSet, CypherSet, Return, Emitter {
    /**
     * Picks the keyword and decides whether ON blocks are written at all.
     */
    private CypherWriteType cypherWriteType;

    private CypherWriteStructure writeStructure;

    /**
     * Each entry is an equality of field and operand, kept in call order. Several entries for the
     * same field are all kept.
     */
    private List<Operator> sets;

    /**
     * One flag covers every delete. Each delete call overwrites it, so the last call decides for
     * all aliases.
     */
    private boolean detach;
    /**
     * Null until the first delete. Insertion order is kept, and a repeated alias is stored only
     * once.
     */
    private Set<Results.AliasResult> deletes;

    /**
     * Uses the same lazy creation and de-duplication as deletes.
     */
    private Set<Operands.FieldOperand> removes;

    private CypherOnMergeStructure onCreate;
    private CypherOnMergeStructure onMatch;

    private CypherReturn returnValue;

    /**
     * The ON block that conditionalSet writes into; it is null until onCreate or onMatch is
     * called. Switching between the two redirects later conditional sets.
     */
    private OnMergeSet currentSet = null;

    CypherWriteStructureStatement(String alias, CypherWriteType cypherWriteType, VertexRef vertexRef) {
        this.cypherWriteType = cypherWriteType;
        this.sets = new ArrayList<>();
        this.writeStructure = new CypherVertexWriteStructure(this, alias, vertexRef);
    }

    CypherWriteStructureStatement(String fromAlias, String edgeAlias, String toAlias, CypherWriteType cypherWriteType, Edge edge) {
        this.cypherWriteType = cypherWriteType;
        this.sets = new ArrayList<>();
        // In the relationship form, the pattern joins fromAlias and toAlias through an edge named
        // edgeAlias.
        this.writeStructure = new CypherRelationshipWriteStructure(this, fromAlias, edgeAlias, toAlias, edge);
    }

    @Override
    public OnMergeSet onCreate() {
        // Calling this again discards the earlier block and its conditional sets. This block is
        // built with the Create type, while onMatch uses Merge.
        onCreate = new CypherOnMergeStructure(this, CypherWriteType.Create);
        currentSet = onCreate;
        return this;
    }

    @Override
    public OnMergeSet onMatch() {
        onMatch = new CypherOnMergeStructure(this, CypherWriteType.Merge);
        currentSet = onMatch;
        return this;
    }

    @Override
    public OnMergeSet conditionalSet(Operands.AliasOperand field, Object value) {
        // Enforces the ordering rule: a conditional set needs an open ON block to land in.
        if (currentSet == null) {
            throw new IllegalStateException("conditionalSet cannot be called before onCreate or onMerge");
        }
        currentSet.conditionalSet(field, value);
        return this;
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Object value) {
        addSet(field, Operands.value(value));
        return this;
    }

    @Override
    public WriteGraphStatement set(Operands.AliasOperand field, Operand operand) {
        addSet(field, operand);
        return this;
    }

    @Override
    public WriteGraphStatement delete(boolean detach, Results.AliasResult... aliases) {
        if (deletes == null) {
            deletes = new LinkedHashSet<>();
        }
        this.detach = detach;
        deletes.addAll(Arrays.asList(aliases));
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

    @Override
    public WriteGraphStatement foreach(String collection, String variable, GraphStatement statement) {
        throw new UnsupportedOperationException("foreach functionality for write statements is not currently supported");
    }

    @Override
    public void addSet(Operands.AliasOperand alias, Operand operand) {
        // Only the field is checked; the operand goes to Operators.eq unchanged.
        if (alias == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        this.sets.add(Operators.eq(alias, operand));
    }

    @Override
    public Return returnValue(Result... aliases) {
        // An empty call is rejected. A valid call replaces any earlier return, together with its
        // paging.
        if (aliases.length == 0) {
            throw new IllegalArgumentException("At least one variable is required for return");
        }
        returnValue = new CypherReturn(aliases);
        return this;
    }

    @Override
    public Return orderBy(OrderBy... orderBy) {
        // orderBy, skip and limit all need a stored return. Each answers with whatever that
        // CypherReturn gives back.
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'orderBy'");
        }

        return returnValue.orderBy(orderBy);
    }

    @Override
    public Return skip(long skip) {
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'skip'");
        }
        return returnValue.skip(skip);
    }

    @Override
    public Return limit(long limit) {
        if (returnValue == null) {
            throw new IllegalStateException("Must call 'return' before calling 'limit'");
        }
        return returnValue.limit(limit);
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        // Each constant writes its keyword with a trailing space before the pattern. For example,
        // Merge with vertex alias n begins "MERGE (n".
        switch (cypherWriteType) {
            case Create:
                builder.append("CREATE ");
                break;
            case CreateUnique:
                builder.append("CREATE UNIQUE ");
                break;
            case Merge:
                builder.append("MERGE ");
                break;
        }

        writeStructure.emit(builder, context);

        // ON blocks are written only for MERGE, with ON CREATE before ON MATCH. On a CREATE
        // statement, an opened block is kept but never emitted.
        if (cypherWriteType == CypherWriteType.Merge) {
            if (onCreate != null) {
                onCreate.emit(builder, context);
            }
            if (onMatch != null) {
                onMatch.emit(builder, context);
            }
        }

        // Sets, deletes and removes are written together by the shared emitter, which receives an
        // empty set as its fifth collection. deletes or removes may be null here if they were
        // never used.
        CypherWriteStatementEmitter.emit(sets, deletes, detach, removes, Collections.emptySet(), builder, context);

        // The return, with any ordering and paging, always comes last.
        if (returnValue != null) {
            returnValue.emit(builder, context);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherWriteStructureStatement that = (CypherWriteStructureStatement) o;
        // Equality also covers currentSet, so two statements that differ only in which ON block is
        // open compare unequal.
        return detach == that.detach &&
                cypherWriteType == that.cypherWriteType &&
                Objects.equals(writeStructure, that.writeStructure) &&
                Objects.equals(sets, that.sets) &&
                Objects.equals(deletes, that.deletes) &&
                Objects.equals(removes, that.removes) &&
                Objects.equals(onCreate, that.onCreate) &&
                Objects.equals(onMatch, that.onMatch) &&
                Objects.equals(returnValue, that.returnValue) &&
                Objects.equals(currentSet, that.currentSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cypherWriteType, writeStructure, sets, detach, deletes, removes, onCreate, onMatch, returnValue, currentSet);
    }

    @Override
    public String toString() {
        return "CypherWriteStructureStatement{" +
                "cypherWriteType=" + cypherWriteType +
                ", writeStructure=" + writeStructure +
                ", sets=" + sets +
                ", detach=" + detach +
                ", deletes=" + deletes +
                ", removes=" + removes +
                ", onCreate=" + onCreate +
                ", onMatch=" + onMatch +
                ", returnValue=" + returnValue +
                ", currentSet=" + currentSet +
                '}';
    }
}
