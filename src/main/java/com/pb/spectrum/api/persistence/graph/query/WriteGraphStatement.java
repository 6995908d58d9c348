package com.pb.spectrum.api.persistence.graph.query;

/**
 * A statement that writes, and may go on writing or return.
 */
public interface WriteGraphStatement extends Set {

  Return returnValue(Result... aliases);
}
