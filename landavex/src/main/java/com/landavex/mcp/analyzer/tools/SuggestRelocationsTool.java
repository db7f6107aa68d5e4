/*
 * Exposes the package-cycle relocation search as an MCP tool. call reads the optional
 * maxRelocations argument through parseMax, which falls back to 25 and rejects non-integers and
 * values below 1. It passes that cap to IToolService.suggestRelocations and serializes the advice
 * with RelocationAdviceJson. inputSchema and outputSchema describe this exchange to the client.
 * The output schema is built from the inside out: relocation and weld objects nest inside a cycle
 * object, which nests inside the reply.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The {@code suggest_relocations} tool.
 *
 * This is the cheap pass to run before {@code analyze_cycle}: a package cycle whose fix is "move this file"
 * costs a file move and import updates, while the alternative for the same cycle is breaking a dependency.
 *
 * {@code suggestedPackage} is a hint chosen by graph topology; what the tool identifies reliably is which
 * file welds the packages together.
 */
public class SuggestRelocationsTool implements Tool
{
    /**
     * This cap applies when maxRelocations is absent or JSON null. The input schema's description
     * quotes the same constant, so the advertised default and the applied default cannot drift
     * apart.
     */
    private static final int DEFAULT_MAX_RELOCATIONS = 25;

    /**
     * This is null when the no-argument constructor was used. name, description and both schemas
     * still work in that case, but call throws a NullPointerException once parseMax has passed.
     */
    private final IToolService m_service;

    public SuggestRelocationsTool(final IToolService service)
    {
        m_service = service;
    }

    /**
     * Leaves the service null, so only the metadata methods work on an instance built this way.
     */
    public SuggestRelocationsTool()
    {
        this(null);
    }

    /**
     * Advertised as MCP readOnlyHint. The reply only proposes moves; the description tells the
     * caller to move the files themselves and then run rescan_sources.
     */
    @Override
    public boolean readOnly()
    {
        return true;
    }

    @Override
    public String name()
    {
        return "suggest_relocations";
    }

    /**
     * The verdict names, 'refused', 'exhausted' and the 8-package cap quoted here must match both
     * RelocationAdviceJson's output and the output schema below.
     */
    @Override
    public String description()
    {
        return "Finds PACKAGE cycles that need no dependency cut at all, because the real fault is a "
                + "file in the wrong package — then names the file to move. Sweeps EVERY package cycle "
                + "in the project in one call; there is no argument for targeting a single one. "
                + "Run this BEFORE analyze_cycle on "
                + "package cycles: a move is a file relocation plus import updates, with no change to logic "
                + "or API, so it is far cheaper than breaking a dependency, and proposing a cut where a "
                + "move would do is wasted work. This is the cheap first pass at a ball of mud. "
                + "Moving a file cannot change component cyclicity (it re-labels a node and touches no "
                + "edge), so this tool only ever addresses cycles at PACKAGE granularity; use "
                + "analyze_cycle for component cycles. "
                + "Reply: 'packageCyclicityBefore'/'packageCyclicityAfter' for the whole project, 'exhausted' "
                + "(false means maxRelocations cut the search short and more may remain), and 'cycles' — one "
                + "entry per package cycle group, worst first ('packageCount' is the exact size; 'packages' "
                + "lists at most 8 of them with 'packagesOmitted' counting the rest). Each carries a "
                + "'verdict': MOVE_FIXABLE (the listed moves dissolve it entirely), "
                + "PARTIALLY_MOVE_FIXABLE (they shrink it, the rest needs cuts), CUTS_REQUIRED (a component "
                + "cycle welds its packages together so NO relocation can separate them — 'weld' gives you "
                + "'analyzeCycleNode' to hand straight to analyze_cycle), or NO_MOVE_FOUND (nothing welds "
                + "it but no legal move helps). Each relocation carries 'componentId', 'fromPackage', "
                + "'suggestedPackage', the group's cyclicity before/after, 'dissolves', and "
                + "'importsToUpdate' (how many files reference it — the blast radius; a one-file move with "
                + "200 dependents is not free). "
                + "IMPORTANT: 'suggestedPackage' is a HINT, not a recommendation. Destinations are chosen by "
                + "graph topology, so some are semantically wrong; what this tool identifies reliably is "
                + "WHICH file welds the packages. Judge the destination yourself, or ask the user. "
                + "Every proposal already satisfies four hard rules: it introduces no architecture violation "
                + "(each candidate is checked against the .arc rules at its prospective path, including its "
                + "dependencies on externals), creates or enlarges no package cycle anywhere in the project, "
                + "overwrites no existing file, and never empties its source package (which would shrink a "
                + "cycle by deleting a package instead of decoupling anything). 'refused' reports how many "
                + "candidates each rule rejected, so nothing is dropped silently. "
                + "Reflects the last scan; run rescan_sources after moving files, and expect the diff to show "
                + "packageCyclicity falling with componentCyclicity unchanged.";
    }

    /**
     * The schema has one optional integer property with a minimum of 1. parseMax enforces the same
     * bound again, because nothing forces a client to validate against the schema before calling.
     */
    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        final ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        final ObjectNode props = json.createObjectNode();
        final ObjectNode max = json.createObjectNode();
        max.put("type", "integer");
        max.put("minimum", 1);
        // The constant is spliced into the text, so the client reads, for example, "Default 25.
        // When the cap is reached ...".
        max.put("description",
                "Cap on the number of proposed relocations. Default "
                        + DEFAULT_MAX_RELOCATIONS
                        + ". "
                        + "When the cap is reached the reply sets 'exhausted':false, so raise it to keep going.");
        props.set("maxRelocations", max);
        schema.set("properties", props);
        // maxRelocations has a default, so the object (and the field) may be omitted.
        schema.set("required", json.createArrayNode());
        return schema;
    }

    /**
     * relocation, weld and cycle stay unbuilt JsonSchema builders and are handed to the next level
     * through objectArray and objectField. Only the root calls build(), which produces the whole
     * nested tree in one pass.
     */
    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        // Each entry of a cycle's 'relocations'. 'dissolves' is declared with nestedScalarArray
        // because it is an array of cycle groups, and each group is itself an array of package
        // ids.
        final JsonSchema relocation = JsonSchema.object(json, "One file to move.")
                .requiredField("componentId", "string", "the file to move")
                .requiredField("fromPackage", "string", "where it lives now")
                .requiredField("suggestedPackage",
                        "string",
                        "a destination satisfying every rule — a HINT chosen by topology, not a recommendation")
                .requiredField("packageCyclicityBefore", "integer", "its group's cyclicity before the move")
                .requiredField("packageCyclicityAfter", "integer", "and after it")
                .requiredField("importsToUpdate", "integer", "how many files reference it — the blast radius")
                .nestedScalarArray("dissolves",
                        "string",
                        "the cycle groups this single move eliminates, each a bare list of package ids");
        // This is attached to a cycle only for the CUTS_REQUIRED verdict. 'analyzeCycleNode' is
        // the value meant to be handed straight to analyze_cycle.
        final JsonSchema weld = JsonSchema.object(json, "Why a package cycle cannot be fixed by moving files.")
                .requiredField("analyzeCycleNode",
                        "string",
                        "a member of the welding component cycle — pass it to analyze_cycle")
                .requiredField("componentCycleSize", "integer", "how big that component cycle is")
                .scalarArray("weldedPackages", "string", "the two packages it straddles")
                .requiredField("reason", "string", "the explanation to relay");
        // 'packagesOmitted' uses field rather than requiredField because it is absent when no
        // packages were left out. For example, a 10-package cycle lists 8 packages and has
        // packagesOmitted 2, while a 5-package cycle has no such field.
        final JsonSchema cycle = JsonSchema.object(json, "One package cycle group and its outcome.")
                .requiredField("module", "string", "the module it lives in")
                .requiredField("verdict",
                        "string",
                        "MOVE_FIXABLE, PARTIALLY_MOVE_FIXABLE, CUTS_REQUIRED or NO_MOVE_FOUND")
                .scalarArray("packages", "string", "up to 8 of its packages")
                .requiredField("packageCount", "integer", "the exact number of packages")
                .field("packagesOmitted", "integer", "how many were not listed; absent when none were")
                .requiredField("packageCyclicityBefore", "integer", "its cyclicity before the moves")
                .requiredField("packageCyclicityAfter", "integer", "and after them")
                .objectArray("relocations", relocation, "the moves to make, in order")
                .objectField("weld", weld, "present only for a CUTS_REQUIRED verdict");
        // The root reply. 'componentCyclicityUnchanged' is declared as always true because a move
        // only relabels a node. 'refused' carries a count for every rule, zero included.
        return JsonSchema.object(json, "Package cycles fixable by moving files rather than cutting.")
                .requiredField("packageCyclicityBefore",
                        "integer",
                        "whole-project, as of the last scan")
                .requiredField("packageCyclicityAfter",
                        "integer",
                        "what it becomes once every proposed move is applied")
                .requiredField("componentCyclicityUnchanged",
                        "boolean",
                        "always true — a move re-labels a node and changes no edge")
                .requiredField("exhausted",
                        "boolean",
                        "false when maxRelocations cut the search short, so more may remain")
                .requiredField("candidatesEvaluated",
                        "integer",
                        "how many (file, target) pairs were scored")
                .objectArray("cycles", cycle, "one entry per package cycle group, worst first")
                .objectArray("refused",
                        JsonSchema.object(json, "A rule and how many candidates it rejected.")
                                .requiredField("reason", "string", "the rule that rejected them")
                                .requiredField("count", "integer", "how many — zero still proves it ran"),
                        "why candidates were rejected, so nothing is dropped silently")
                .build();
    }

    /**
     * parseMax runs before the service is touched, so a bad maxRelocations raises
     * IllegalArgumentException and no search starts.
     */
    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        return RelocationAdviceJson.toNode(m_service.suggestRelocations(parseMax(arguments)), json);
    }

    /**
     * A null arguments object is accepted. Tracing inputs through it: {} or
     * {"maxRelocations":null} gives 25; {"maxRelocations":"5"} and {"maxRelocations":3.0} are
     * rejected because isIntegralNumber is false for text and double nodes; {"maxRelocations":0}
     * fails with "(was 0)"; {"maxRelocations":7} gives 7.
     */
    private static int parseMax(final JsonNode arguments)
    {
        final JsonNode node = arguments == null ? null : arguments.get("maxRelocations");
        if (node == null || node.isNull())
        {
            return DEFAULT_MAX_RELOCATIONS;
        }
        if (node.isIntegralNumber() == false)
        {
            throw new IllegalArgumentException("'maxRelocations' must be an integer");
        }
        final int max = node.asInt();
        // This matches the schema's minimum of 1, so zero and negative caps are rejected rather
        // than treated as "no moves".
        if (max < 1)
        {
            throw new IllegalArgumentException("'maxRelocations' must be at least 1 (was " + max + ")");
        }
        return max;
    }
}
