/*
 * Serves the detected dependency cycles as a read-only tool. call first validates the optional
 * granularity and includeTolerated arguments. It then reads the cycle assessment and the current
 * violations from the injected service and turns the violations into sets of from/to pair keys.
 * CyclesJson builds the reply from the assessment and those sets, so cycle edges that are also
 * violations can be marked. The requested granularity is applied last, by emptying the other list
 * rather than removing it.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListCyclesTool implements Tool {
    private final IToolService m_service;

    public ListCyclesTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public String name() {
        return "list_cycles";
    }

    @Override
    public String description() {
        return "Returns the dependency cycles the server detected in the resolved source model at the last "
                + "successful scan, at two granularities: component (one node per source file, componentId "
                + "'<module>/<path>') and package (one node per package, the componentId minus its trailing name "
                + "segment). By default only FLAGGED cycles are returned \u2014 the ones that count as architecture "
                + "debt and that you should work to break. Cycles the configured tolerance policy excuses (within the "
                + "size threshold, or matched by a tolerated include/exclude pattern) are hidden unless you pass "
                + "includeTolerated:true, in which case they appear marked 'tolerated':true with a 'reason' explaining "
                + "the excuse. 'componentCyclicity' and 'packageCyclicity' are the metric to drive down: the sum of "
                + "n-squared over the FLAGGED cycle groups at that granularity (a 10-node cycle scores 100; splitting "
                + "it into two 5-node cycles scores 50, so the number rewards partial progress). Tolerated cycles "
                + "always contribute 0, so the metric matches the default flagged-only view regardless of "
                + "includeTolerated. Each cycle entry has: 'module'; 'size' (node count); 'tolerated'; 'reason' (only "
                + "when tolerated); 'nodes' (the componentIds or package ids in the strongly-connected group); and "
                + "'deps' \u2014 ALL the directed dependencies that participate in the cycle (one entry per 'from'->'to' "
                + "node pair inside the group, so a two-node cycle lists both directions), each with 'from', 'to', "
                + "'kinds', 'lines' (the source lines in 'from' realizing it), and 'violation' (true when this same "
                + "dependency is ALSO an architecture violation). IMPORTANT: 'deps' are the edges that FORM the cycle, "
                + "NOT a cut set \u2014 removing any single one does not necessarily break the cycle. To break it you must "
                + "remove enough edges to make the group acyclic; the server does not compute a minimum feedback set, "
                + "so use judgement. A 'violation':true dep is a prime candidate to remove first, since deleting it "
                + "fixes the rule breach and helps untangle the cycle at once (query_dependencies can show more about a "
                + "specific edge). Use 'granularity' ('component', 'package', or 'both'; default 'both') to restrict "
                + "which lists are computed. This reflects the last scan; call rescan_sources after editing sources to "
                + "refresh it.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        ObjectNode granularity = json.createObjectNode();
        granularity.put("type", "string");
        // The enum lists the same three values call accepts; call also rejects anything else
        // itself, so the check does not rely on the client honouring the schema.
        ArrayNode granularityEnum = json.createArrayNode();
        granularityEnum.add("component");
        granularityEnum.add("package");
        granularityEnum.add("both");
        granularity.set("enum", granularityEnum);
        granularity.put("description", "Which granularities to return. Default 'both'.");
        props.set("granularity", granularity);
        ObjectNode includeTolerated = json.createObjectNode();
        includeTolerated.put("type", "boolean");
        includeTolerated.put("description",
                "Include cycles the tolerance policy excuses (marked 'tolerated' with a 'reason'). Default false: "
                        + "only flagged cycles are returned. Does not affect the cyclicity metrics.");
        props.set("includeTolerated", includeTolerated);
        schema.set("properties", props);
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        // Both metrics are marked required while the two cycle arrays are not; call replaces the
        // unrequested array with an empty one rather than dropping it.
        return JsonSchema.object(json, "The dependency cycles detected at the last successful scan.")
                .requiredField("componentCyclicity", "integer",
                        "sum of n^2 over the FLAGGED component cycles \u2014 the ratchet to drive down")
                .requiredField("packageCyclicity", "integer", "the same at package granularity")
                .objectArray("componentCycles", ReplySchemas.cycle(json), "one node per source file")
                .objectArray("packageCycles", ReplySchemas.cycle(json), "one node per package")
                .build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        // Defaults used when arguments is null, or when a key is missing or JSON null: both
        // granularities, flagged cycles only.
        String granularity = "both";
        boolean includeTolerated = false;
        if (arguments != null) {
            JsonNode g = arguments.get("granularity");
            if (g != null && !g.isNull()) {
                // A non-string value such as a number is rejected here, before the value check, so
                // asText cannot turn it into text like '1' that would only fail later with a less
                // specific message.
                if (!g.isTextual()) {
                    throw new IllegalArgumentException("'granularity' must be a string: 'component', 'package', or 'both'");
                }
                granularity = g.asText();
                // Matching is exact and case-sensitive: 'Both' or ' both' throws, and the message
                // quotes the value received.
                if (!granularity.equals("component") && !granularity.equals("package") && !granularity.equals("both")) {
                    throw new IllegalArgumentException("'granularity' must be one of 'component', 'package', 'both' (was '"
                            + granularity + "')");
                }
            }
            JsonNode t = arguments.get("includeTolerated");
            if (t != null && !t.isNull()) {
                // Only a real JSON boolean is accepted; the string 'true' or the number 1 throws
                // instead of being coerced by asBoolean.
                if (!t.isBoolean()) {
                    throw new IllegalArgumentException("'includeTolerated' must be a boolean");
                }
                includeTolerated = t.asBoolean();
            }
        }
        CyclesAssessment cycles = m_service.listCycles();
        // Mark which cycle-deps are also architecture violations by collecting the violating
        // from/to pairs at both component and package granularity.
        List<Violation> violations = m_service.listViolations();
        // Keys come from CyclesJson.pair for each from/to; the HashSet collapses repeats, such as
        // the same dependency reported under two .arc files, into one entry.
        Set<String> componentViolationPairs = new HashSet<>();
        Set<String> packageViolationPairs = new HashSet<>();
        for (Violation v : violations) {
            componentViolationPairs.add(CyclesJson.pair(v.getFrom(), v.getTo()));
            // Each violation is also lifted to its two packages with CycleAnalyzer.packageOf, so a
            // package-level cycle edge can be marked when any violation runs between those
            // packages; several component violations between the same two packages yield a single
            // package pair.
            packageViolationPairs.add(CyclesJson.pair(CycleAnalyzer.packageOf(v.getFrom()), CycleAnalyzer.packageOf(v.getTo())));
        }
        // Built for both granularities whatever the argument says; the granularity choice is
        // applied to the finished node below.
        ObjectNode full = CyclesJson.toNode(cycles, includeTolerated, componentViolationPairs, packageViolationPairs, json);
        // Replace the unrequested granularity's list with an empty array.
        if (granularity.equals("component")) {
            // Setting an empty array rather than removing the key keeps both list fields present;
            // only this key is replaced, so every other field of the node stays as built.
            full.set("packageCycles", json.createArrayNode());
        }
        else if (granularity.equals("package")) {
            full.set("componentCycles", json.createArrayNode());
        }
        // For 'both' the node is returned unchanged.
        return full;
    }
}
