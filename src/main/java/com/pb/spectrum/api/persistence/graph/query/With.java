/*
 * A WITH clause that is also a Match and can emit itself, with its own ordering, skip and limit.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public interface With extends Match, Emitter {

  With orderByWith(OrderBy... orderBy);

  With skipWith(long skip);

  With limitWith(long limit);
}
