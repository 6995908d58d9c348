/*
 * A MERGE clause, whose onCreate and onMatch give its conditional SET properties.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Merge extends WriteGraphStatement {

  OnMergeSet onCreate();

  OnMergeSet onMatch();
}
