/*
 * Exposes the analyze_cycle tool through the Tool interface: a fixed name, a read-only flag, a
 * long usage description and JSON schemas for its input and output. call validates the arguments,
 * passes node and granularity to the injected IToolService and turns the returned
 * AnalyzeCycleResult into JSON through AnalyzeCycleJson. The output schema is built with
 * JsonSchema from private helpers whose shapes follow what AnalyzeCycleJson writes, so the two
 * must change together. The only state is the service reference set in the constructor.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AnalyzeCycleTool implements Tool
{
    /**
     * Set once in the constructor; all cycle analysis is delegated to it, and this class only
     * validates input and shapes output.
     */
    private final IToolService m_service;

    public AnalyzeCycleTool(IToolService service) { m_service = service; }

    @Override
    public boolean readOnly()
    {
        return true;
    }

    @Override
    public String name()
    {
        return "analyze_cycle";
    }

    @Override
    public String description()
    {
        return "Proposes how to break or shrink ONE dependency cycle group with the least effort — the "
               + "concrete cut that list_cycles deliberately does NOT compute. Give it any 'node' straight out "
               + "of a list_cycles group's 'nodes[]' (a componentId at component granularity, or a package id "
               + "at package granularity); a cycle is a strongly-connected group, so any member identifies the "
               + "whole group. Set 'granularity' ('component' or 'package', default 'component') to the "
               + "namespace that 'node' came from. If 'node' is in no cycle at that granularity the reply is "
               + "just 'inCycle':false. It PROPOSES ONE STEP per call and you iterate: apply the cut, "
               + "rescan_sources, then re-run on the groups it leaves in 'remainingClusters'. Violation edges "
               + "are removed FIRST (they should go anyway); if that alone is good enough — it frees the group "
               + "OR already cuts its cyclicity by at least the improvement bar (~20%) — the 'strategy' is "
               + "VIOLATIONS_ONLY and you stop there, recursing on any 'remainingClusters'. Otherwise: a small "
               + "group is fully BROKEN with a proven minimum-weight cut ('exact':true); a large group is "
               + "SPLIT to shrink it. 'ballOfMud':true means this STEP is real work AND still will not finish "
               + "the job — it costs more than 50 dependency sites to apply and leaves a residue behind, so "
               + "plan for a session rather than a quick win, and consider checking with the user first. "
               + "Either condition alone is fine: an expensive step that reaches cyclicity 0 solved its group, "
               + "and a cheap step that leaves a residue is just the next small step. Removing violations "
               + "never counts towards the cost, so a VIOLATIONS_ONLY step is never flagged. "
               + "A COMPONENT cycle that spans several PACKAGES is answered differently, and better: it is "
               + "condensed to its package quotient (one node per package) and that far smaller graph is "
               + "solved instead, so the step comes back as a handful of PACKAGE RELATIONS to remove rather "
               + "than a list of unrelated edges — the layering your packages nearly have. 'strategy' is then "
               + "SPLIT_PACKAGES (shear the package cycle into smaller ones at its cheapest seam) or "
               + "BREAK_PACKAGES (remove the exact minimum set that leaves the package graph acyclic). Which "
               + "one you get is measured, not assumed: the seam wins only when it removes clearly more "
               + "cyclicity per dependency site, and the rejected option is returned in 'packageStep.alternative' "
               + "so you can overrule it. On gradle's 92-component dependency-management tangle this turns a "
               + "187-site ball-of-mud bisection into 3 package relations / 12 sites for 72% of the cyclicity. "
               + "'packageStep' carries 'relations' (each with the component edges behind it in "
               + "'components' — the actual work), 'packageCyclicityBefore'/'After', "
               + "'remainingPackageCycles' (the work-list for your NEXT call), 'residueContained', and "
               + "'alternative'. READ 'residueContained' BEFORE CHOOSING: it says whether every cycle left "
               + "over sits inside a single package. A contained residue is a set of self-contained knots you "
               + "can finish one at a time; an uncontained one is the same problem again, one size smaller. "
               + "The cyclicity numbers hide this, and it is often the real difference between the two "
               + "options — on gradle's 92-component dependency-management cycle the recommended shear leaves "
               + "2 tangles still spanning 7 and 3 packages, while the pricier full break leaves 3 cycles "
               + "each inside ONE package, the largest small enough to then be broken optimally. 'alternative' reports its own "
               + "residue too, so you can compare. The step "
               + "stops at the package level ON PURPOSE: cycles left inside a single package are a separate, "
               + "later step, and improving the package structure is worth doing on its own. "
               + "Reply: 'strategy', 'exact', 'ballOfMud', 'size', 'tolerated', 'cyclicityBefore'/'cyclicityAfter' and "
               + "'improvementFraction' (how much of this group's n-squared the cut removes — near 0 means little to gain, "
               + "judge whether the effort is worth it), 'breaksWithViolationsAlone', 'violationEdges' and "
               + "'additionalEdges' (the cuts — for a package step, the component edges its relations expand "
               + "into, so this stays the actionable list either way: each with 'from','to','sites' (the "
               + "weight = effort to remove),'violation','kinds','lines' — at package "
               + "granularity also 'components', the component-level edges it expands into), and "
               + "'remainingClusters' (the residual groups to recurse on). Edge weight is the "
               + "number of dependency SITES (5 one-site edges are easier to cut than 1 twenty-site edge), and "
               + "cuts prefer crossing package boundaries over splitting a package. Static source deps only, "
               + "component/package granularity. Reflects the last scan; run rescan_sources after editing sources.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json)
    {
        var schema = json.createObjectNode();
        schema.put("type", "object");
        var props = json.createObjectNode();
        var node = json.createObjectNode();
        node.put("type", "string");
        node.put("description",
                "Any node from a list_cycles group's 'nodes[]' — a componentId ('<module>/<path>') at component "
                        + "granularity, or a package id at package granularity.");
        props.set("node", node);
        var granularity = json.createObjectNode();
        granularity.put("type", "string");
        // These enum values are exactly the two strings parseGranularity accepts; adding a
        // granularity means changing both places.
        var granularityEnum = json.createArrayNode();
        granularityEnum.add("component");
        granularityEnum.add("package");
        granularity.set("enum", granularityEnum);
        granularity.put("description",
                "The namespace 'node' belongs to. Default 'component'.");
        props.set("granularity", granularity);
        schema.set("properties", props);
        // Only node is listed as required, so a call with just {"node": "..."} is valid and
        // resolves to component granularity.
        var required = json.createArrayNode();
        required.add("node");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json)
    {
        return JsonSchema.object(json, "One proposed step against one cycle group.")
                .requiredField("node", "string", "the queried node, echoed back")
                .requiredField("granularity", "string", "'component' or 'package'")
                .requiredField("inCycle", "boolean",
                        "false when the node is in no cycle here")
                .field("size", "integer", "the cycle group's size")
                .field("tolerated", "boolean", "whether the tolerance policy excuses this cycle")
                .field("strategy", "string",
                        "VIOLATIONS_ONLY, BREAK, SPLIT, SPLIT_PACKAGES or BREAK_PACKAGES — "
                                + "the last two answer a multi-package cycle via its quotient")
                .field("exact", "boolean", "true for a proven-minimum cut")
                .field("ballOfMud", "boolean",
                        "true when this step costs real work (more than 50 dependency sites) "
                                + "and still leaves a residue behind")
                .field("cyclicityBefore", "integer", "the group's cyclicity before the cut")
                .field("cyclicityAfter", "integer", "and after it")
                .field("improvementFraction", "number", "fraction of the cyclicity removed")
                .field("breaksWithViolationsAlone", "boolean",
                        "removing the violation edges was already good enough")
                .objectArray("violationEdges", cutEdge(json),
                        "violation edges — removed first, for free")
                .objectArray("additionalEdges", cutEdge(json),
                        "the cuts to make; for a package step, the component edges "
                                + "its relations expand into")
                .objectArray("remainingClusters", cluster(json), "residual component cycles to recurse on")
                .objectField("packageStep", packageStep(json),
                        "present only for a component cycle spanning several packages")
                .build();
    }

    private static JsonSchema cutEdge(ObjectMapper json)
    {
        return JsonSchema.object(json, "One dependency to remove.")
                .requiredField("from", "string", "the depending component or package")
                .requiredField("to", "string", "the depended-upon component or package")
                .requiredField("sites", "integer", "dependency sites behind it — the effort to remove")
                .requiredField("violation", "boolean", "whether it is also an architecture violation")
                .scalarArray("kinds", "string", "the dependency kinds realizing it")
                .scalarArray("lines", "integer", "the source lines in 'from'")
                .objectArray("components", componentDep(json),
                        "for a package-level edge, the component edges it expands into");
    }

    private static JsonSchema componentDep(ObjectMapper json)
    {
        return JsonSchema.object(json, "A component dependency behind a package relation.")
                .requiredField("from", "string", "the depending component")
                .requiredField("to", "string", "the depended-upon component")
                .scalarArray("lines", "integer", "the source lines to edit");
    }

    private static JsonSchema cluster(ObjectMapper json)
    {
        return JsonSchema.object(json, "A residual cycle group.")
                .requiredField("size", "integer", "how many nodes it has")
                .scalarArray("nodes", "string", "its members");
    }

    private static JsonSchema packageStep(ObjectMapper json)
    {
        return JsonSchema.object(json, "The step expressed as package relations.")
                .objectArray("relations", cutEdge(json),
                        "the package relations to remove, each naming the component edges behind it")
                .requiredField("packageCyclicityBefore", "integer",
                        "package cyclicity before the step")
                .requiredField("packageCyclicityAfter", "integer", "and after it")
                .objectArray("remainingPackageCycles", cluster(json),
                        "the work-list for your NEXT call")
                .requiredField("residueContained", "boolean",
                        "whether every cycle left sits INSIDE a single package — a contained "
                                + "residue is a set of self-contained knots each solvable on its "
                                + "own, an uncontained one is the same problem again one size smaller")
                .objectField("alternative",
                        JsonSchema.object(json, "The option the policy passed over.")
                                .requiredField("strategy", "string",
                                        "SPLIT_PACKAGES or BREAK_PACKAGES")
                                .requiredField("relations", "integer",
                                        "how many package relations it cuts")
                                .requiredField("sites", "integer", "what it would cost")
                                .requiredField("cyclicityAfter", "integer",
                                        "resulting component cyclicity")
                                .requiredField("packageCyclicityAfter", "integer",
                                        "resulting package cyclicity")
                                .objectArray("remainingPackageCycles", cluster(json),
                                        "what IT would leave behind")
                                .requiredField("residueContained",
                                        "boolean", "whether ITS residue is contained "
                                        + "— often the real difference between the two "
                                        + "options, and one the cyclicity numbers hide"),
                        "absent when the quotient was too large to solve exactly");
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json)
    {
        var node = requiredString(arguments, "node");
        var granularity = parseGranularity(arguments);
        var result = m_service.analyzeCycle(node, granularity);
        return AnalyzeCycleJson.toNode(result, json);
    }

    private static String requiredString(JsonNode arguments, String field)
    {
        // A null arguments object is treated like a missing field, and a non-string value such as
        // a number is rejected by the isTextual check; an empty string passes and goes on to the
        // service unchanged.
        var node = arguments == null ? null : arguments.get(field);
        if (node == null || !node.isTextual())
            throw new IllegalArgumentException("'" + field + "' is required and must be a string");
        return node.asText();
    }

    private static String parseGranularity(JsonNode arguments)
    {
        // Both a missing key and an explicit JSON null fall back to "component", so
        // {"granularity": null} behaves like no granularity at all.
        var node = arguments == null ? null : arguments.get("granularity");
        if (node == null || node.isNull()) return "component";
        if (!node.isTextual()) throw new IllegalArgumentException(
                "'granularity' must be a string: 'component' or 'package'");
        var granularity = node.asText();
        // The comparison is exact and case-sensitive, so "Package" is rejected, and the message
        // quotes the value received.
        if (!granularity.equals("component") && !granularity.equals("package"))
            throw new IllegalArgumentException(
                    "'granularity' must be 'component' or 'package' (was '" + granularity + "')");
        return granularity;
    }
}
