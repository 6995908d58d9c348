package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.GraphPersistenceException;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the results of a graph query, grouped by the alias each value was
 * returned under.
 */

class CypherGraphResult implements GraphResult {

	/**
	 * One instance is shared by every empty conversion. It is typed as GraphResult, so callers
	 * cannot reach addResult on it.
	 */
	private static final GraphResult emptyGraphResult = new CypherGraphResult();

	private String firstAlias;
	private Map<String,List<Object>> results;

	CypherGraphResult() {
		this.results = new HashMap<>();
	}

	/**
	 * Adds a result object for the given alias string.
	 * @param alias The alias of the query result item
	 * @param value The object result for the alias
	 */
	void addResult(String alias, Object value) {
		if (alias == null) throw new IllegalArgumentException("alias cannot be null");
		// Remembers the alias of the first value added. This follows insertion order, not the
		// order of the query's columns.
		if (firstAlias == null) firstAlias = alias;
		List<Object> aliasResults = results.computeIfAbsent(alias, k -> new ArrayList<>());
		aliasResults.add(value);
	}

	@Override
	public boolean isEmpty() {
		// True only when no alias has been added. An alias holding just a null value still makes
		// the result non-empty.
		return (results.size() == 0);
	}

	/**
	 * Returns all the aliases provided in the query result. If the query did not
	 * provide aliases for its return object, these names may not be useful.
	 *
	 * @return Set of string alias names from the result
	 */
	@Override
	public Set<String> getAliases() {
		// Returns the live key set of a HashMap, whose iteration order is unspecified.
		return results.keySet();
	}

	/**
	 * Returns the first alias provided in this query results.
	 * @return A String alias name
	 */
	public String getFirstAlias() {
		return firstAlias;
	}

	/**
	 * Convenience method which returns the collected results for an alias
	 *
	 * @param alias String name of the alias
	 * @param entityClass The expected return object type
	 * @return A list of typed objects matching the return alias name
	 */
	@Override
	public <T> List<T> get(String alias, Class<T> entityClass) {
		// The assert only runs with assertions enabled. Otherwise a null alias finds no list, and
		// an empty list is returned.
		assert (alias != null) : "alias cannot be null";

		// entityClass is never checked against the stored values. A type mismatch shows up later
		// as a ClassCastException, wherever an element is used.
		List<T> vertices = (List<T>) results.get(alias);
		// Known aliases return the internal list itself, so changes made to it alter this result.
		return (vertices != null) ? vertices : Collections.emptyList();
	}

	/**
	 * Convenience method which returns the first collected result for an alias
	 *
	 * @param alias String name of the alias
	 * @param entityClass The expected return object type
	 * @return A typed object matching the return alias name
	 * @throws GraphPersistenceException if the alias has no results
	 */
	@Override
	public <T> T getOne(String alias, Class<T> entityClass) {
		Collection<T> result = get(alias, entityClass);

		// get never returns null, so only the size check matters here.
		if (result != null && result.size() > 0)
			return result.iterator().next();

		throw new GraphPersistenceException("Alias did not return results: " + alias);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CypherGraphResult that = (CypherGraphResult) o;
		// firstAlias is not part of equality or the hash.
		return Objects.equals(results, that.results);
	}

	@Override
	public int hashCode() {
		return Objects.hash(results);
	}

	@Override
	public String toString() {
		return "CypherGraphResult{" +
				"results=" + results +
				'}';
	}

	static GraphResult emptyResult() {
		return emptyGraphResult;
	}
}
