/*
 * Converts a QueryDependenciesResult into the JSON object that query_dependencies returns. It
 * copies the header fields, then writes one entry per neighbor, then the completeness flags, in
 * that order.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.QueryDependenciesResult;

/**
 * Wire (JSON) form of a {@link QueryDependenciesResult}, as returned by {@code query_dependencies}.
 */
final class QueryDependenciesJson
{
	private QueryDependenciesJson()
	{
	}

	static ObjectNode toNode(final QueryDependenciesResult result, final ObjectMapper json)
	{
		final ObjectNode node = json.createObjectNode();
		node.put("component", result.component());
		node.put("direction", result.direction());
		node.put("depth", result.depth());
		node.put("count", result.count());
		node.put("truncated", result.truncated());

		final ArrayNode results = json.createArrayNode();
		for (final QueryDependenciesResult.Neighbor n : result.results())
		{
			final ObjectNode entry = json.createObjectNode();
			entry.put("componentId", n.componentId());
			entry.put("external", n.external());
			// A neighbor with hops set is written in the compact transitive form. Otherwise its
			// edges are reduced to 'kinds' and 'lines' by RescanSourcesJson, so an entry never
			// carries both.
			if (n.hops() != null)
			{
				entry.put("hops", n.hops());
			}
			else
			{
				entry.set("kinds", RescanSourcesJson.kinds(n.edges(), json));
				entry.set("lines", RescanSourcesJson.lines(n.edges(), json));
			}
			results.add(entry);
		}
		node.set("results", results);

		// The completeness fields are copied unchanged; none of them is derived here.
		final QueryDependenciesResult.Completeness c = result.completeness();
		final ObjectNode completeness = json.createObjectNode();
		completeness.put("complete", c.complete());
		completeness.put("unresolvedFromComponent", c.unresolvedFromComponent());
		completeness.put("ambiguousComponent", c.ambiguousComponent());
		completeness.put("duplicateFqn", c.duplicateFqn());
		node.set("completeness", completeness);
		return node;
	}
}
