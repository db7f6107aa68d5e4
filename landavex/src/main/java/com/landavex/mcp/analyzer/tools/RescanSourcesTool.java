/*
 * Exposes the source-index rebuild as an MCP tool. call delegates to the shared IToolService's
 * rescanSources and turns the result into JSON through RescanSourcesJson. outputSchema declares
 * the reply shape through ReplySchemas.rescanResult. The tool takes no arguments, so its input
 * schema is an empty object. It reports itself idempotent but keeps the inherited readOnly of
 * false, because its description says a successful rescan advances the model, source index and
 * baselines. That long description is the contract the client model reads, so it has to stay in
 * step with what the service and RescanSourcesJson actually emit.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The {@code rescan_sources} tool — rebuilds the source index from the configured Sonargraph source roots
 * and reports what the rescan changed.
 */
public class RescanSourcesTool implements Tool
{
    /**
     * All work goes to this service. The tool keeps no state of its own between calls, so each
     * reply reflects whatever the service holds at that moment.
     */
    private final IToolService m_service;

    /**
     * The service is stored as given, with no null check. A null service fails only later, with a
     * NullPointerException, when call runs.
     */
    public RescanSourcesTool(final IToolService service)
    {
        m_service = service;
    }

    /**
     * Reported to MCP clients as idempotentHint. readOnly is not overridden and stays false,
     * because the call changes server-side state rather than only reading it.
     */
    @Override
    public boolean idempotent()
    {
        return true;
    }

    /**
     * This is the key ToolRegistry stores the tool under and the name clients call. It must be
     * unique among registered tools, since ToolRegistry.register keeps only the last tool for a
     * given name.
     */
    @Override
    public String name()
    {
        return "rescan_sources";
    }

    /**
     * This text is the only documentation the client model sees for the tool. Every field it names
     * ('ok', 'parseFailed', 'syntaxErrors', 'diff', 'configWarnings', 'architectureWarnings',
     * 'baselineDrift' and the diff views) describes the JSON produced by RescanSourcesJson, so a
     * change on either side needs the matching change on the other.
     */
    @Override
    public String description()
    {
        // The pieces are joined with '+' into one string, and each piece ends in a space. Dropping
        // that trailing space runs two sentences together in what the client sees.
        return "Rebuilds the source index from the configured Sonargraph source roots. "
                + "Call this AFTER you create, rename, or delete source files on disk so subsequent tools see "
                + "the new componentIds as indexed (and therefore subject to artifact assignment patterns) "
                + "rather than missing from the index. Without a rescan: locate_fqn returns UNASSIGNED_UNKNOWN "
                + "for any new file (its FQN is not yet known); list_artifact_components and "
                + "list_reachable_components omit components from new files in their enumerations; "
                + "describe_artifact is unaffected (it reports structural shape, not component membership). "
                + "Note that check_proposed_dependency does NOT require a rescan to evaluate edges involving "
                + "a hypothetical new component — the componentId prefix alone tells the server the component "
                + "is internal, and the rules are evaluated against the prospective path. "
                + "Does NOT reload .arc files — call reload_all to pick up architecture rule changes. Because of "
                + "that, any violation change in this result is attributable to the SOURCE edits alone; the "
                + "rules were held constant. This re-parses the sources and can "
                + "take a while on large projects (potentially minutes on a very large codebase); it streams "
                + "progress notifications while it runs, so expect it to be the slowest tool and don't call it "
                + "more often than needed. Returns the number of modules scanned, total source files indexed, "
                + "and a 'diff' describing what THIS rescan changed. "
                + "'arcRulesStale' is true when a loaded .arc file has been edited on disk since it was last "
                + "compiled: the in-memory rules (and therefore the violations reported here) do not reflect "
                + "those edits, so run reload_all to apply them. (reload_all itself always reports "
                + "arcRulesStale false, since it just reloaded the rules.) "
                + "IMPORTANT: if the sources do not compile, the rescan is rejected as a whole — 'ok' is false, "
                + "'parseFailed' is true, and 'syntaxErrors' lists each error ({component, line, column, message}). "
                + "In that case nothing is advanced: the model, source index, baselines, and prior tool answers "
                + "still reflect the last SUCCESSFUL scan, the module/file counts are from that scan, and 'diff' "
                + "is null. Fix the listed syntax errors and call rescan_sources again before trusting any diff. "
                + "On a successful parse the result also carries two non-fatal ambiguity signals (empty when "
                + "clean): 'ambiguousComponents' ([{componentId, sourceFiles[]}]) — two or more files that "
                + "collapse to the same componentId, e.g. the same relative path under different source roots of "
                + "one module; and 'duplicateFqns' ([{fqn, componentIds[]}]) — the same type FQN declared by "
                + "more than one component, e.g. two modules both shipping com.example.Foo. Both make edge "
                + "resolution to the affected component/type arbitrary (last-wins), so the violations and cycles "
                + "involving them are unreliable until you disambiguate (rename or move a type, or deduplicate "
                + "overlapping source roots). They do NOT fail the parse — analysis still runs on the rest. "
                + "'configWarnings' (present on every result, failed scans included) reports architecture-mcp.json "
                + "contradicting ITSELF, which is a different thing from the code being wrong: a 'dependsOn' naming "
                + "no configured module (inert, so the model is fine, but the entry is stale or misspelled), a "
                + "source root two modules both claim (one of them will index zero components and its types get "
                + "attributed to the other — this is what makes correct code report as a pile of violations), "
                + "and a configured module that indexed no source files at all (any artifact scoped to it "
                + "matches nothing). Each warning names its own remedy, usually re-running generate_config, "
                + "which owns the 'project' section and cannot produce any of them. Nothing here fails a scan and "
                + "nothing rewrites the file — surface these to the user rather than acting on them yourself, "
                + "since only they know whether a module was left out on purpose. "
                + "'architectureWarnings' is the .arc-side counterpart, and covers two things. (1) Artifacts that "
                + "matched NO component and are not marked 'optional'. Such an artifact enforces nothing while "
                + "its rules still read as if they applied, so it is usually the visible end of a configuration "
                + "problem — but an artifact written ahead of its code is legitimate, which is what the DSL's "
                + "'optional' keyword says. Only leaf artifacts are reported; a grouping artifact is empty "
                + "exactly when all its children are. (2) DEPRECATED artifacts that still hold components — "
                + "the unfinished part of a migration. Deprecation does NOT suppress the ordinary rules: a "
                + "dependency into a deprecated artifact is denied like any other unrouted dependency and "
                + "appears in list_violations as an ordinary DENIED_BY_RULES. What deprecation adds is "
                + "forward-looking (DENIED_BY_FROM_DEPRECATED / DENIED_BY_TO_DEPRECATED, both only when an "
                + "endpoint does not exist yet), so nothing new can be put in the artifact or written against "
                + "it. The case this warning is for is the one in between, and the normal one DURING a "
                + "migration: while a 'connect to' still names the artifact every remaining usage is legal, "
                + "no violation mentions it, and what is still assigned to it is the only evidence of how "
                + "much is left. An empty deprecated artifact is the finished state and is reported by "
                + "neither check. "
                + "'baselineDrift' is present ONLY when the active session baseline has outlived the "
                + "configuration it was captured under — modules removed, or their source roots moved, so the "
                + "componentIds it recorded no longer exist. When you see it, 'sinceSessionBaseline' is "
                + "measuring against a model that is gone, so it is WITHHELD: 'diff.sinceSessionBaseline' is "
                + "null whenever 'baselineDrift' is present, because numbers derived from a dead reference "
                + "point are worse than no numbers (they read as violations nobody fixed and cyclicity that "
                + "never moved). 'sinceLastRescan' is unaffected and stays correct, so a fix loop still "
                + "works — you have lost the net-since-baseline view only. Tell the user and offer to "
                + "re-anchor with create_baseline. Adding a module never drifts a baseline. "
                + "The 'diff' has two views: 'sinceLastRescan' (vs. the previous rescan — the one to watch "
                + "in a fix loop: did your edits add or resolve problems?) and 'sinceSessionBaseline' (net change "
                + "since the session's fixed reference point). Each view reports: "
                + "addedViolations / removedViolations (illegal dependencies that appeared or were resolved, each "
                + "with from, to, arcFile, verdict, the dependency kinds and the source lines); "
                + "componentCyclicity and packageCyclicity (the Σn² tangle metric as {baseline, current, delta} — "
                + "positive delta means worse); componentCyclesJoined/Left and packageCyclesJoined/Left "
                + "(which components/packages entered or left a flagged cycle) plus "
                + "componentToleratedCyclesJoined/Left and packageToleratedCyclesJoined/Left (same, for cycles the "
                + "tolerance policy excuses — the metric ignores them, but a NEW cycle small enough to be tolerated "
                + "is still new coupling you should not have created); and problematicAddedDependencies — "
                + "new component-to-component couplings that are WORTH ACTING ON, namely those flagged isViolation "
                + "(an architecture violation you introduced: back it out or reroute it) or inComponentCycle/inPackageCycle "
                + "(it landed inside a flagged cycle, or inside a tolerated one that did NOT exist before — a newly "
                + "created cycle is reported even when the tolerance policy excuses its size, because the metric "
                + "cannot move and would hide it entirely — the likely culprit to cut first). "
                + "New couplings that are neither are NOT listed: that is just the project growing, and on a first scan it is every "
                + "dependency in it. The list is violations first, then cycle members, and capped at 50; "
                + "'problematicAddedDependenciesTotal' reports the real count, and the cap can never hide a "
                + "regression because an added dependency that is also a violation is listed in addedViolations, which is "
                + "never capped. "
                + "Either diff view is null when there is no baseline to compare against yet "
                + "(the first rescan of a session establishes the baselines rather than moving relative to them), "
                + "and the whole 'diff' is null when the parse failed.";
    }

    /**
     * The schema has an empty properties object and no required list, so a client may send {} or
     * omit arguments altogether. call never reads the arguments anyway.
     */
    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        final ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        schema.set("properties", json.createObjectNode());
        return schema;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        // The reply shape comes from the shared ReplySchemas.rescanResult builder; only the
        // description string passed here belongs to this tool. build() must be called last, after
        // every field has been added.
        return ReplySchemas.rescanResult(json, "What this rescan found and what it changed.").build();
    }

    /**
     * The arguments parameter is ignored. Whatever rescanSources returns is serialized as it is.
     * Per the description, a failed parse comes back inside the JSON as 'ok' false with
     * 'syntaxErrors', not as an exception, and its 'diff' is null.
     */
    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        return RescanSourcesJson.toNode(m_service.rescanSources(), json);
    }
}
