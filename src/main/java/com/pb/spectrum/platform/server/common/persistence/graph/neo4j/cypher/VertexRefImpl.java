/*
 * A reference to a graph vertex that holds an optional id, an ordered set of labels and
 * properties. isRef always returns true, so persistence code looks the vertex up instead of
 * creating it. Labels keep insertion order in a set built on the first add, and getLabels returns
 * a read-only view or an empty set.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher;

import com.pb.spectrum.api.persistence.graph.VertexRef;
import com.pb.spectrum.api.persistence.graph.query.Property;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

class VertexRefImpl extends ElementImpl implements VertexRef {

    private Set<String> labels;

    VertexRefImpl(Long id, String...labels) {
        super(id);
        for (String label : labels) {
            addLabel(label);
        }
    }

    /**
     * The key/value pair is stored only when key is non-null, so a reference without a key field
     * carries just its id and labels.
     */
    VertexRefImpl(Long id, String key, Object value, String...labels) {
        super(id);
        if (key != null) {
            setProperty(key, value);
        }
        for (String label : labels) {
            addLabel(label);
        }
    }

    public void addLabel(String label) {
        lazyCreateLabels();
        labels.add(label);
    }

    @Override
    public boolean isRef() {
        return true;
    }

    @Override
    public Set<String> getLabels() {
        return labels != null ? Collections.unmodifiableSet(labels) : Collections.emptySet();
    }

    /**
     * Copies each property's key and value onto this reference and returns it for chaining.
     */
    public VertexRef properties(Property...properties) {
        for (Property property : properties) {
            setProperty(property.getKey(), property.getValue());
        }
        return this;
    }

    private void lazyCreateLabels() {
        if (labels == null) {
            labels = new LinkedHashSet<>();
        }
    }

}
