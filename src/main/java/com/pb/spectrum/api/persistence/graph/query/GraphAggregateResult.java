package com.pb.spectrum.api.persistence.graph.query;

import java.util.Map;

/**
 * The rows of a result, each a map of alias to value.
 */
public interface GraphAggregateResult extends Iterable<Map<String, Object>> {

  java.util.Set<String> aliases();
}
