package com.pb.spectrum.api.persistence.graph.spi;

/**
 * Writes a statement, or a part of one, as query text, its parameters going to the context.
 */
public interface Emitter {

  void emit(StringBuilder builder, EmitterContext context);
}
