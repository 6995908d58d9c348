/*
 * Base for graph elements, holding a nullable id and an insertion-ordered property map that
 * callers read only through an unmodifiable view.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.Element;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class ElementImpl implements Element {

  private Long id;
  private Map<String, Object> properties = new LinkedHashMap<>();

  ElementImpl(Long id) {
    this.id = id;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public Object getProperty(String key) {
    return properties.get(key);
  }

  @Override
  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  @Override
  public Map<String, Object> getProperties() {
    // A view, not a copy: later setProperty calls show through it.
    return Collections.unmodifiableMap(properties);
  }

  @Override
  public void setProperties(Map<String, Object> properties) {
    // Copies the argument, so later changes to the caller's map have no effect; a null map throws
    // NullPointerException.
    this.properties = new LinkedHashMap<>(properties);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{id=" + id + ", properties=" + properties + '}';
  }
}
