/*
 * Represents a Cypher CALL of a named procedure with ordered parameters and renders it as text.
 * emit writes the CALL keyword and the procedure name, then a parenthesised list of $key
 * placeholders when there are parameters. It hands each key's value to the EmitterContext in the
 * same pass, so the placeholders and the bound values stay in step. Equality and hashing use the
 * procedure name and the parameter list in order.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Call;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CypherCallStatement implements Call, Emitter {
	
	private String procedure;
	private List<Parameter> parameters;
	
	CypherCallStatement(String procedure, Parameter[] parameters) {
		if (procedure == null)
			throw new IllegalArgumentException("procedure cannot be null");
		
		this.procedure = procedure;
		// A null array becomes an empty list so emit can test the size without a null check; a
		// given array is wrapped by Arrays.asList, which is fixed-size and backed by that array.
		this.parameters = parameters != null ? Arrays.asList(parameters) : Collections.emptyList();
	}

	@Override
	public String getProcedure() {
		return procedure;
	}

	@Override
	public List<Parameter> getParameters() {
		return parameters;
	}

	@Override
	public void emit(StringBuilder builder, EmitterContext context) {
		if (procedure == null) throw new IllegalArgumentException();
		builder.append("CALL ").append(procedure);
		// With no parameters the parentheses are left out, so procedure db.labels yields just CALL
		// db.labels, while keys a and b give CALL db.labels($a, $b).
		if (parameters.size() > 0) {
			builder.append("(");
			boolean isFirst = true;
			for (Parameter parameter : parameters) {
				if (!isFirst) builder.append(", ");
				builder.append("$").append(parameter.getKey());
				context.setParameter(parameter.getKey(), parameter.getValue());
				isFirst = false;
			}
			builder.append(")");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CypherCallStatement that = (CypherCallStatement) o;
		return Objects.equals(procedure, that.procedure) &&
				Objects.equals(parameters, that.parameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(procedure, parameters);
	}

	@Override
	public String toString() {
		return "CypherCallStatement{" +
				"procedure='" + procedure + '\'' +
				", parameters=" + parameters +
				'}';
	}
}
