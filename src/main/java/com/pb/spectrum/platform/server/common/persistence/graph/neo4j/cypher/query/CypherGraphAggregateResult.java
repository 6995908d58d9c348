/*
 * Turns a column-oriented GraphResult, which holds one value list per alias, into row maps keyed
 * by alias. The rows are built once in the constructor and served by the iterator, while aliases
 * are still answered by the wrapped result.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CypherGraphAggregateResult implements GraphAggregateResult {
	
	private GraphResult result;
	private List<Map<String,Object>> records;
	
	public CypherGraphAggregateResult(GraphResult result) {
		this.result = result;
		this.records = new ArrayList<>();

		// Copying the aliases into a list fixes one order, so index j picks the same alias for
		// every row.
		List<String> aliases = new ArrayList<>(result.getAliases());

		if (aliases.size() > 0 ) {
			List<List<Object>> valuesList = aliases.stream()
					.map(alias -> result.get(alias, Object.class))
					.collect(Collectors.toList());
			// The row count comes from the first alias's list; with a=[1,2] and b=[x,y] the rows
			// are {a=1,b=x} and {a=2,b=y}.
			int count = valuesList.get(0).size();
			for (int i = 0; i < count; i++) {
				Map<String, Object> record = new HashMap<>();
				for (int j = 0; j < valuesList.size(); j++) {
					String key = aliases.get(j);
					Object value = valuesList.get(j).get(i);
					record.put(key, value);
				}
				records.add(record);
			}
		}
	}
	@Override
	public Set<String> aliases() {
		return result.getAliases();
	}

	@Override
	public Iterator<Map<String, Object>> iterator() {
		return records.iterator();
	}
}
