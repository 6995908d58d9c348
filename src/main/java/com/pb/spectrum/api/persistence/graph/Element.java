package com.pb.spectrum.api.persistence.graph;

import java.util.Map;

/**
 * A vertex or an edge of the graph: its database id, if it has one, and its properties.
 */
public interface Element {

  Long getId();

  Object getProperty(String key);

  void setProperty(String key, Object value);

  Map<String, Object> getProperties();

  void setProperties(Map<String, Object> properties);
}
