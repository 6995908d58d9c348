package com.pb.spectrum.api.persistence.graph.query;

/**
 * The properties set by ON CREATE SET or ON MATCH SET.
 */
public interface OnMergeSet extends GraphStatement {

  OnMergeSet conditionalSet(Operands.AliasOperand field, Object value);

  OnMergeSet onMatch();

  Return returnValue(Result... aliases);
}
