package com.pb.spectrum.api.persistence.graph.spi;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the emitters of one statement share: the parameters bound so far and the aliases in scope.
 */
public class EmitterContext {

  private final Map<String, Object> parameters = new LinkedHashMap<>();
  private final Set<String> aliases = new HashSet<>();

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public void setParameter(String name, Object value) {
    parameters.put(name, value);
  }

  public boolean containsAlias(String alias) {
    return aliases.contains(alias);
  }

  public void addAlias(String alias) {
    aliases.add(alias);
  }

  public void clearAliases() {
    aliases.clear();
  }
}
