/*
 * A RETURN clause, refined by sort keys, a number of rows to skip and a row limit.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Return extends GraphStatement {

  Return orderBy(OrderBy... orderBy);

  Return skip(long skip);

  Return limit(long limit);
}
