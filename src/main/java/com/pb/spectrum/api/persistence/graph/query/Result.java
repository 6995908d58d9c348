package com.pb.spectrum.api.persistence.graph.query;

/**
 * An item of RETURN or WITH.
 */
public interface Result {
}
