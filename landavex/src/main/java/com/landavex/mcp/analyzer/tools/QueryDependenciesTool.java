/*
 * Serves the query_dependencies tool. call reads 'component', 'direction', 'depth', 'kind',
 * 'includeExternal' and 'maxResults' from the arguments, checks each with a small parser that
 * throws IllegalArgumentException naming the field, and fills in defaults for the optional ones.
 * Only after all six are valid does it pass them to IToolService.queryDependencies, and
 * QueryDependenciesJson turns the result into the reply. VALID_KINDS is used by both inputSchema's
 * enum and parseKinds, and DEFAULT_MAX_RESULTS by both the schema text and optionalMaxResults. The
 * schemas describe these same inputs and the reply shape that QueryDependenciesJson writes.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.model.DependencyDirection;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * {@code query_dependencies}: the FACT-space neighborhood of a component in the source model —
 * what it depends on (outgoing) or what depends on it (incoming), one hop or transitively. The
 * impact-analysis tool: "who uses X", "who constructs X", "what does X depend on", "impact of
 * changing X". Grep answers none of these reliably (no reverse/transitive lookup, star imports,
 * matches in comments/strings); the index answers all of them from resolved edges and reports
 * its own completeness.
 */
public class QueryDependenciesTool implements Tool
{
	/**
	 * Accepted edge kind names; matching is exact and case-sensitive. Set.of gives no defined
	 * iteration order, which is why inputSchema sorts the set before listing it.
	 */
	private static final Set<String> VALID_KINDS =
		Set.of("EXTENDS", "IMPLEMENTS", "USES", "NEW", "CALLS", "READS", "WRITES", "ANNOTATED");
	/**
	 * Cap used when 'maxResults' is absent or null. inputSchema quotes this constant, but the
	 * description string states 200 literally, so both have to change together.
	 */
	private static final int DEFAULT_MAX_RESULTS = 200;

	/**
	 * Runs the query; this class only validates arguments and serializes the answer.
	 */
	private final IToolService m_service;

	public QueryDependenciesTool(final IToolService service)
	{
		m_service = service;
	}

	@Override
	public String name()
	{
		return "query_dependencies";
	}

	@Override
	public boolean readOnly()
	{
		return true;
	}

	@Override
	public String description()
	{
		// Returned verbatim as guidance for clients. The defaults it promises (direct depth,
		// includeExternal true, cap 200) are the ones call applies.
		return "Queries the resolved dependency graph: what a component actually depends on, or "
			+ "what actually depends on it, computed from the source model (ecj-resolved bindings "
			+ "— no grep false positives from comments/strings, no false negatives from star "
			+ "imports). This is FACT-space (real edges); contrast list_reachable_components, "
			+ "which is RULE-space (what the .arc rules would permit). ALWAYS use this instead of "
			+ "grep/rg for: 'who uses X' (direction=incoming — the reverse lookup grep cannot do), "
			+ "'what does X depend on' (direction=outgoing), 'who constructs X' (add kind [NEW]), "
			+ "'who subclasses/implements X' (add kind [EXTENDS,IMPLEMENTS]), and 'impact of "
			+ "changing X' (depth=transitive, direction=incoming). Grep is not merely slower here, "
			+ "it is WRONG: it has no reverse or transitive lookup, silently misses star-import "
			+ "usages, and matches comments and string literals — and gives you no way to tell. "
			+ "This tool answers from resolved compiler bindings and reports 'completeness' so you "
			+ "know when the answer is provably complete. "
			+ "'component' accepts a componentId ('<module>/<path>') OR a fully-qualified type "
			+ "name (resolved via the index like locate_fqn); an FQN declared by more than one "
			+ "component is rejected — pass the componentId. "
			+ "'direction' (required) is 'outgoing' (edges from the component) or 'incoming' (edges "
			+ "to it). 'depth' is 'direct' (default — the immediate neighbors, each with the "
			+ "connecting 'kinds' and 'lines') or 'transitive' (the whole reachable set, compact: "
			+ "each neighbor with its shortest 'hops'). 'kind' optionally restricts to specific "
			+ "edge kinds (EXTENDS, IMPLEMENTS, USES, NEW, CALLS, READS, WRITES, ANNOTATED); on a "
			+ "transitive walk the filter applies at every hop. 'includeExternal' (default true) "
			+ "applies to 'outgoing' only — whether External/* targets (JDK, libraries) are listed; "
			+ "'incoming' results are always internal. 'maxResults' (default 200) caps a transitive "
			+ "walk; 'count' is the number of results and 'truncated' is set true when the cap is "
			+ "hit (the nearest matches are returned). Granularity is the COMPONENT (file): an edge "
			+ "means some member of the component references the target component ('who has a "
			+ "CALLS edge into this component, at these lines'), NOT method-level ('who calls "
			+ "this method'). Static source dependencies only — reflection and DI are invisible. "
			+ "'completeness' reports whether the answer is known-complete: 'unresolvedFromComponent' "
			+ "(references the parser could not bind — for outgoing, dependencies missing here), "
			+ "'ambiguousComponent' (the id is shared by several files), and 'duplicateFqn' (its "
			+ "type FQN is declared elsewhere, so incoming edges may have resolved to the other "
			+ "one and be under-counted).";
	}

	@Override
	public JsonNode inputSchema(final ObjectMapper json)
	{
		// Only 'component' and 'direction' are required, matching the two arguments call reads
		// with requiredString; the rest fall back to defaults.
		final ObjectNode schema = json.createObjectNode();
		schema.put("type", "object");

		final ObjectNode props = json.createObjectNode();

		// The tool passes the component string through unchanged and leaves deciding between a
		// componentId and an FQN to the service.
		final ObjectNode component = json.createObjectNode();
		component.put("type", "string");
		component.put("description", "componentId ('<module>/<path>') or a fully-qualified type name.");
		props.set("component", component);

		final ObjectNode direction = json.createObjectNode();
		direction.put("type", "string");
		final ArrayNode dirEnum = json.createArrayNode();
		dirEnum.add("outgoing");
		dirEnum.add("incoming");
		direction.set("enum", dirEnum);
		direction.put("description", "'outgoing' = what the component depends on; 'incoming' = what depends on it.");
		props.set("direction", direction);

		final ObjectNode depth = json.createObjectNode();
		depth.put("type", "string");
		final ArrayNode depthEnum = json.createArrayNode();
		depthEnum.add("direct");
		depthEnum.add("transitive");
		depth.set("enum", depthEnum);
		depth.put("description", "'direct' (default) = immediate neighbors with edges; 'transitive' = reachable set.");
		props.set("depth", depth);

		final ObjectNode kind = json.createObjectNode();
		kind.put("type", "array");
		final ObjectNode kindItems = json.createObjectNode();
		kindItems.put("type", "string");
		final ArrayNode kindEnum = json.createArrayNode();
		// Sorted so the enum lists ANNOTATED, CALLS, EXTENDS, IMPLEMENTS, NEW, READS, USES, WRITES
		// in the same order on every run.
		VALID_KINDS.stream().sorted().forEach(kindEnum::add);
		kindItems.set("enum", kindEnum);
		kind.set("items", kindItems);
		kind.put("description", "Restrict to these edge kinds (applied at every hop for transitive).");
		props.set("kind", kind);

		final ObjectNode includeExternal = json.createObjectNode();
		includeExternal.put("type", "boolean");
		includeExternal.put("description", "outgoing only: include External/* targets. Default true.");
		props.set("includeExternal", includeExternal);

		final ObjectNode maxResults = json.createObjectNode();
		maxResults.put("type", "integer");
		maxResults.put("description", "Transitive cap; sets 'truncated' when hit. Default " + DEFAULT_MAX_RESULTS + ".");
		props.set("maxResults", maxResults);

		schema.set("properties", props);
		final ArrayNode required = json.createArrayNode();
		required.add("component");
		required.add("direction");
		schema.set("required", required);

		return schema;
	}

	/**
	 * Declares the shared result of query_dependencies: the queried component and direction, the
	 * depth and result count, the truncation flag, and each neighbor with the edge kinds, lines, or hops
	 * that reach it; the completeness block records when the answer may be incomplete.
	 */
	@Override
	public JsonNode outputSchema(final ObjectMapper json)
	{
		// 'hops' and the 'kinds'/'lines' arrays are optional because QueryDependenciesJson writes
		// hops for a neighbor that has it and the edge arrays otherwise.
		return JsonSchema.object(json, "What a component depends on, or what depends on it.")
			.requiredField("component", "string", "the component asked about")
			.requiredField("direction", "string", "outgoing (what it uses) or incoming (who uses it)")
			.requiredField("depth", "string", "direct or transitive")
			.requiredField("count", "integer", "how many results are returned")
			.requiredField("truncated", "boolean", "true when a cap was hit — never a silent cap")
			.objectArray("results", JsonSchema.object(json, "One component at the other end.")
				.requiredField("componentId", "string", "its id")
				.requiredField("external", "boolean", "true for a JDK/library type")
				.field("hops", "integer", "distance, on a transitive query")
				.scalarArray("kinds", "string", "the dependency kinds, on a direct query")
				.scalarArray("lines", "integer", "the source lines, on a direct query"),
				"FACT-space: the edges that really exist")
			.objectField("completeness", JsonSchema.object(json, "Whether this answer can be trusted whole.")
				.requiredField("complete", "boolean", "false when something below applies")
				.requiredField("unresolvedFromComponent", "integer", "references the parser could not resolve")
				.requiredField("ambiguousComponent", "boolean", "the queried id was minted from more than one file")
				.requiredField("duplicateFqn", "boolean", "its FQN is declared by more than one component"),
				"read this before claiming an exhaustive answer")
			.build();
	}

	@Override
	public JsonNode call(final JsonNode arguments, final ObjectMapper json)
	{
		// Arguments are checked in this order, so when several fields are bad the first one here
		// is the one reported. None of them reaches the service unless all pass.
		final String component = requiredString(arguments, "component");
		final DependencyDirection direction = parseDirection(requiredString(arguments, "direction"));
		// An absent or null depth gives "direct" and so false, and "transitive" gives true.
		// Anything else, such as "deep" or "Transitive", throws.
		final boolean transitive = "transitive".equals(optionalEnum(arguments, "depth", "direct", "direct", "transitive"));
		final Set<String> kinds = parseKinds(arguments);
		final boolean includeExternal = optionalBoolean(arguments, "includeExternal", true);
		// maxResults is always parsed and validated, even for a direct query.
		final int maxResults = optionalMaxResults(arguments);

		// The service result goes straight to QueryDependenciesJson; nothing is filtered or sorted
		// here.
		return QueryDependenciesJson.toNode(
			m_service.queryDependencies(component, direction, transitive, kinds, includeExternal, maxResults), json);
	}

	/**
	 * Null arguments count as a missing field. Any non-string value, such as 42 or JSON null, is
	 * rejected, while an empty string passes through.
	 */
	private static String requiredString(final JsonNode arguments, final String field)
	{
		final JsonNode node = arguments == null ? null : arguments.get(field);
		if (node == null || !node.isTextual())
			throw new IllegalArgumentException("'" + field + "' is required and must be a string");
		return node.asText();
	}

	/**
	 * Matching is case-sensitive, so "Outgoing" is rejected. value is never null here because it
	 * comes from requiredString.
	 */
	private static DependencyDirection parseDirection(final String value)
	{
		switch (value)
		{
			case "outgoing":
				return DependencyDirection.OUTGOING;
			case "incoming":
				return DependencyDirection.INCOMING;
			default:
				throw new IllegalArgumentException("'direction' must be 'outgoing' or 'incoming', got: " + value);
		}
	}

	/**
	 * An explicit JSON null is treated like an absent field. The allowed list also forms the error
	 * text, e.g. "'depth' must be one of direct, transitive, got: deep".
	 */
	private static String optionalEnum(
		final JsonNode arguments, final String field, final String defaultValue, final String... allowed)
	{
		final JsonNode node = arguments == null ? null : arguments.get(field);
		if (node == null || node.isNull())
			return defaultValue;
		if (!node.isTextual())
			throw new IllegalArgumentException("'" + field + "' must be a string");
		final String value = node.asText();
		for (final String a : allowed)
		{
			if (a.equals(value))
				return value;
		}
		throw new IllegalArgumentException(
			"'" + field + "' must be one of " + String.join(", ", allowed) + ", got: " + value);
	}

	/**
	 * Absent or null yields an empty set. Items are read with asText and checked against
	 * VALID_KINDS, so a non-string item such as 5 becomes "5" and fails, and one bad item rejects
	 * the whole request. The LinkedHashSet keeps first-seen order and drops repeats: ["NEW",
	 * "CALLS", "NEW"] becomes [NEW, CALLS].
	 */
	private static Set<String> parseKinds(final JsonNode arguments)
	{
		final JsonNode node = arguments == null ? null : arguments.get("kind");
		if (node == null || node.isNull())
			return Set.of();
		if (!node.isArray())
			throw new IllegalArgumentException("'kind' must be an array of dependency kinds");
		final Set<String> kinds = new LinkedHashSet<>();
		for (final JsonNode item : node)
		{
			final String kind = item.asText();
			if (!VALID_KINDS.contains(kind))
				throw new IllegalArgumentException("Unknown dependency kind '" + kind + "'. Valid kinds: " + VALID_KINDS);
			kinds.add(kind);
		}
		return kinds;
	}

	/**
	 * Typing is strict: the string "true" is rejected rather than converted, and an absent or null
	 * field gives the default.
	 */
	private static boolean optionalBoolean(final JsonNode arguments, final String field, final boolean defaultValue)
	{
		final JsonNode node = arguments == null ? null : arguments.get(field);
		if (node == null || node.isNull())
			return defaultValue;
		if (!node.isBoolean())
			throw new IllegalArgumentException("'" + field + "' must be a boolean");
		return node.asBoolean();
	}

	/**
	 * Only integer nodes above zero pass. 0, -3 and 1.5 are rejected, as is a number too large for
	 * an int, since Jackson does not hold it as an int node.
	 */
	private static int optionalMaxResults(final JsonNode arguments)
	{
		final JsonNode node = arguments == null ? null : arguments.get("maxResults");
		if (node == null || node.isNull())
			return DEFAULT_MAX_RESULTS;
		if (!node.isInt() || node.asInt() <= 0)
			throw new IllegalArgumentException("'maxResults' must be a positive integer");
		return node.asInt();
	}
}
