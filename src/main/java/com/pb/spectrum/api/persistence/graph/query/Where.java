/*
 * A WHERE clause, after which the statement goes on as a Match does.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Where extends Match {
}
