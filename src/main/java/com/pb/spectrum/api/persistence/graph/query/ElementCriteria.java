package com.pb.spectrum.api.persistence.graph.query;

import java.util.List;
import java.util.Map;

/**
 * A vertex or an edge of a MATCH pattern.
 */
public interface ElementCriteria {

  enum Type {
    Vertex, Edge
  }

  Type getType();

  String getAlias();

  List<String> getLabels();

  Map<String, Object> getProperties();
}
