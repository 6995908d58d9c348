/*
 * A MATCH clause that can be narrowed by a WHERE condition.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Match extends Operation {

  Where where(Operator operator);
}
