/*
 * Creates a graph transaction; failure comes as the unchecked GraphPersistenceException.
 */
package com.pb.spectrum.api.persistence.graph.spi;

import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;

public interface GraphTransactionFactory {

  GraphTransaction createEntityTransaction() throws GraphPersistenceException;
}
