package com.pb.spectrum.api.persistence.graph.query;

/**
 * A statement built with the fluent API, ready to run.
 */
public interface GraphStatement {
}
