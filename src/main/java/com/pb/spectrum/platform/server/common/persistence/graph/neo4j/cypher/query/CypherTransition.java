/*
 * Shared state and emission for clauses that project results: the result list plus optional
 * ordering, skip and limit, set through chainable calls that return this. Emission writes the
 * results first and then the ORDER BY, SKIP and LIMIT tail, so a subclass only adds its keyword
 * before calling emit. Equality and hashing cover all four settings.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Return;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

abstract class CypherTransition implements Return, Emitter {
    /**
     * Package-visible so that subclasses and other classes in the package can read the result
     * list.
     */
    List<Result> aliases;
    private List<OrderBy> orderBys;
    private long skip = 0;
    /**
     * CypherReturnEmitter treats this default as no limit and writes no LIMIT for it.
     */
    private long limit = Integer.MAX_VALUE - 1;

    CypherTransition(List<Result> aliases) {
        this.aliases = aliases;
    }

    @Override
    public Return orderBy(OrderBy... orderBy) {
        if (this.orderBys == null) {
            this.orderBys = new ArrayList<>();
        }
        Collections.addAll(this.orderBys, orderBy);
        return this;
    }

    @Override
    public Return skip(long skip) {
        // Replaces any earlier value, so when skip is called twice the last value wins.
        this.skip = skip;
        return this;
    }

    @Override
    public Return limit(long limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        // Only the result emitter receives the context; the ORDER BY, SKIP and LIMIT tail is
        // written without it.
        CypherResultEmitter.emit(aliases, builder, context);
        CypherReturnEmitter.emit(orderBys, skip, limit, builder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CypherTransition that = (CypherTransition) o;
        return skip == that.skip &&
                limit == that.limit &&
                Objects.equals(aliases, that.aliases) &&
                Objects.equals(orderBys, that.orderBys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aliases, orderBys, skip, limit);
    }

    @Override
    public String toString() {
        return "CypherTransition{" +
                "aliases=" + aliases +
                ", orderBys=" + orderBys +
                ", skip=" + skip +
                ", limit=" + limit +
                '}';
    }
}
