/*
 * Extends the query Set type with one extra method, addSet, which takes an alias operand and an
 * operand.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operand;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Set;

public interface CypherSet extends Set {

    void addSet(Operands.AliasOperand alias, Operand operand);

}
