/*
 * Answers a trace_dependency request by finding the shortest chain of dependencies from one
 * component to another. The call method first checks the four arguments and rejects bad ones with
 * an IllegalArgumentException. It then collects every reported violation as a from/to pair and
 * passes that set, together with the service's path result, to TraceDependencyJson, which builds
 * the reply. The input schema and the argument checks share VALID_KINDS and DEFAULT_MAX_DEPTH, so
 * the advertised contract and the enforced one stay in step.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.model.Violation;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * {@code trace_dependency}: the shortest dependency path from one component to another, with each hop flagged when it
 * is itself an architecture violation.
 */
public class TraceDependencyTool implements Tool {

    /**
     * This one closed set feeds the schema's enum and is also the only check parseKinds applies to
     * each requested kind, so adding a kind here both advertises it and accepts it.
     */
    private static final Set<String> VALID_KINDS = Set.of(
            "EXTENDS", "IMPLEMENTS", "USES", "NEW", "CALLS", "READS", "WRITES", "ANNOTATED");

    /**
     * Used when maxDepth is absent or JSON null, and quoted in the schema text so the documented
     * default matches the one applied.
     */
    private static final int DEFAULT_MAX_DEPTH = 20;

    /**
     * Supplies both the violation list and the path search for every call.
     */
    private final IToolService m_service;

    public TraceDependencyTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public String name() {
        return "trace_dependency";
    }

    @Override
    public String description() {
        return "Traces the shortest dependency PATH from one component to another in the resolved model — the chain "
                + "that explains WHY 'from' depends on 'to'. Directional: it follows outgoing edges from 'from' towards "
                + "'to' (to ask the reverse, swap the arguments). Primary uses: understanding an unexpected coupling "
                + "('why does A reach B at all?'), and the fix loops — for an illegal dependency or a cycle, seeing the "
                + "concrete chain and where to cut it. "
                + "'from' and 'to' each accept a componentId ('<module>/<path>') OR a fully-qualified type name (an FQN "
                + "declared by more than one component is rejected — pass the componentId). 'to' may be an External/* "
                + "type (the path ends there); externals never appear mid-path (they are sinks). "
                + "'kind' optionally restricts which edge kinds may be used at every hop (EXTENDS, IMPLEMENTS, USES, "
                + "NEW, CALLS, READS, WRITES, ANNOTATED). 'maxDepth' (default 20) caps the path length. "
                + "Returns 'found' (whether a path exists within the cap), 'length' (hop count), 'nodes' (the componentIds "
                + "in path order), and 'hops' (one per edge, each with 'from', 'to', 'kinds', 'lines' — the source "
                + "lines in the hop's 'from' — and 'violation': true when that hop is ALSO an architecture violation, "
                + "i.e. a natural place to cut). "
                + "This is the SHORTEST path; other paths may exist. Static source dependencies only (no reflection/DI), "
                + "at component (file) granularity. "
                + "Reflects the last scan; run rescan_sources after editing sources.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();

        ObjectNode from = json.createObjectNode();
        from.put("type", "string");
        from.put("description", "The depending end: componentId ('<module>/<path>') or a fully-qualified type name.");
        props.set("from", from);

        ObjectNode to = json.createObjectNode();
        to.put("type", "string");
        to.put("description", "The depended-upon end: componentId or FQN (may be an External/* type).");
        props.set("to", to);

        ObjectNode kind = json.createObjectNode();
        kind.put("type", "array");
        ObjectNode kindItems = json.createObjectNode();
        kindItems.put("type", "string");
        ArrayNode kindEnum = json.createArrayNode();
        // Set.of has no fixed iteration order, so the kinds are sorted to keep the published enum
        // the same on every run.
        VALID_KINDS.stream().sorted().forEach(kindEnum::add);
        kindItems.set("enum", kindEnum);
        kind.set("items", kindItems);
        kind.put("description", "Restrict to these edge kinds at every hop.");
        props.set("kind", kind);

        ObjectNode maxDepth = json.createObjectNode();
        maxDepth.put("type", "integer");
        maxDepth.put("description", "Maximum path length to search. Default " + DEFAULT_MAX_DEPTH + ".");
        props.set("maxDepth", maxDepth);

        schema.set("properties", props);

        // Only the two endpoints are required; kind and maxDepth fall back to defaults in
        // parseKinds and parseMaxDepth.
        ArrayNode required = json.createArrayNode();
        required.add("from");
        required.add("to");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        return JsonSchema.object(json, "Why one component depends on another: the shortest path.")
                .requiredField("from", "string", "the start component")
                .requiredField("to",   "string", "the end component")
                .requiredField("found", "boolean", "false when no path exists")
                .field("length", "integer", "how many hops")
                .scalarArray("nodes", "string", "the chain, from start to end")
                .objectArray("hops", ReplySchemas.dependency(json, "One edge along the path."),
                             "each hop, flagged when it is itself a violation")
                .build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        // All arguments are checked before the service is touched, so bad input fails without any
        // model query.
        String from = requiredString(arguments, "from");
        String to = requiredString(arguments, "to");
        Set<String> kinds = parseKinds(arguments);
        int maxDepth = parseMaxDepth(arguments);

        // Each violation becomes one pair key, and the HashSet drops repeats, so several
        // violations between the same two components give a single entry.
        List<Violation> violations = m_service.listViolations();
        Set<String> violationPairs = new HashSet<>();
        for (Violation v : violations) {
            violationPairs.add(CyclesJson.pair(v.getFrom(), v.getTo()));
        }

        return TraceDependencyJson.toNode(m_service.traceDependency(from, to, kinds, maxDepth), violationPairs, json);
    }

    private static String requiredString(JsonNode arguments, String field) {
        // Null arguments are treated like a missing field, so the caller gets the field-specific
        // message rather than a NullPointerException.
        JsonNode node = arguments == null ? null : arguments.get(field);
        // Only JSON strings pass: {"from": 42} is rejected rather than turned into "42", while an
        // empty string is accepted here.
        if (node == null || !node.isTextual()) {
            throw new IllegalArgumentException("'" + field + "' is required and must be a string");
        }
        return node.asText();
    }

    private static Set<String> parseKinds(JsonNode arguments) {
        JsonNode node = arguments == null ? null : arguments.get("kind");
        // An absent or null kind gives an empty set, the same value an explicit empty array
        // produces.
        if (node == null || node.isNull()) {
            return Set.of();
        }
        if (!node.isArray()) {
            throw new IllegalArgumentException("'kind' must be an array of dependency kinds");
        }
        // LinkedHashSet keeps the caller's order and drops repeats, e.g. ["USES","CALLS","USES"]
        // becomes [USES, CALLS].
        Set<String> kinds = new LinkedHashSet<>();
        for (JsonNode k : node) {
            // asText turns non-text elements into their text form, e.g. 5 becomes "5", which then
            // fails the membership test; the match is case-sensitive, so "uses" is rejected.
            String kind = k.asText();
            if (!VALID_KINDS.contains(kind)) {
                throw new IllegalArgumentException("Unknown dependency kind '" + kind + "'. Valid kinds: " + VALID_KINDS);
            }
            kinds.add(kind);
        }
        return kinds;
    }

    private static int parseMaxDepth(JsonNode arguments) {
        JsonNode node = arguments == null ? null : arguments.get("maxDepth");
        if (node == null || node.isNull()) {
            return DEFAULT_MAX_DEPTH;
        }
        // isInt rejects fractions such as 2.5, quoted numbers such as "3" and values too large for
        // an int; 0 and negatives are rejected too, so 3 passes and 0 throws.
        if (!node.isInt() || node.asInt() <= 0) {
            throw new IllegalArgumentException("'maxDepth' must be a positive integer");
        }
        return node.asInt();
    }
}
