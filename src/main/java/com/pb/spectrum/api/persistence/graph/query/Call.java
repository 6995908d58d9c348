package com.pb.spectrum.api.persistence.graph.query;

import java.util.List;

/**
 * A call of a stored procedure.
 */
public interface Call extends GraphStatement {

  String getProcedure();

  List<Parameter> getParameters();
}
