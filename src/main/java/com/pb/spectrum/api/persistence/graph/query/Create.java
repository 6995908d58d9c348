/*
 * Marks a CREATE clause; as a write statement it can go on writing or return.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Create extends WriteGraphStatement {
}
