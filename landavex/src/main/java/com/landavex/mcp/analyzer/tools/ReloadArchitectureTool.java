/*
 * Exposes the service's full reload as a tool that takes no arguments. `call` delegates to
 * `IToolService.reloadAll` and turns a `ConfigException` into an `IllegalStateException` carrying
 * the original as cause. It then maps the `ReloadAllResult` to JSON: an 'ok' flag, one entry per
 * cleanly reloaded .arc file, and one entry with its error messages per failed file. The nested
 * rescan report is converted by `RescanSourcesJson`. All reload state lives in the service; this
 * class holds only the reference to it.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ReloadAllResult;
import com.landavex.mcp.config.ConfigException;

/**
 * MCP-facing wrapper around {@link IToolService#reloadAll()}. Re-reads architecture-mcp.json and all .arc files from disk and rebuilds the rule index — the architecture-level companion to {@code rescan_sources} (which refreshes the source files, and which this tool also re-runs internally). Returns a two-list reload report; rules for .arc files that failed to parse remain in effect so the server keeps evaluating, with the failed file flagged in the response so the agent can surface it to the user.
 */
public class ReloadArchitectureTool implements Tool
{
    /**
     * The only collaborator; the tool keeps no state of its own between calls.
     */
    private final IToolService m_service;

    public ReloadArchitectureTool ( IToolService service )
    {
        m_service = service;
    }

    @Override
    public boolean idempotent()
    {
        // Declares that repeating the call has the same effect as making it once.
        return true;
    }

    @Override
    public String name()
    {
        // The name the description of this tool and other tools use to refer to it.
        return "reload_all";
    }

    @Override
    public String description()
    {
        // The keys promised here ('reloaded', 'failed', 'rescan') must stay in step with those
        // written by `call` and declared in `outputSchema`.
        return "Re-reads architecture-mcp.json and all .arc files from disk and rebuilds the rule index. Call this when the user "
                + "has edited an .arc file or architecture-mcp.json, or otherwise changed the project during a running session "
                + "and wants the changes picked up without restarting the server. Equivalent to a full restart. Mirrors the "
                + "explicit-refresh pattern of rescan_sources (for source files). Filesystem-watcher-based auto-reload is "
                + "intentionally not provided. This also re-scans the sources (it performs a full rescan_sources internally) "
                + "and recomputes the violations against the freshly-loaded rules, so like that tool it can take a while on "
                + "large projects — potentially minutes on a very large codebase — and streams progress notifications while "
                + "it runs. "
                + "Every section of architecture-mcp.json is applied, including the 'project' section: added or removed "
                + "modules and changed sourceRoots/classpath take effect here, without a restart ('dependsOn' is re-read too, "
                + "but it is declarative metadata that nothing resolves against, so changing it alters no answer). "
                + "A change to that section always costs a full cold re-parse (the cached model belonged to the old setup), "
                + "so it is the slow case of this tool. "
                + "IMPORTANT: after this call returns, prior check_proposed_dependency verdicts produced in the same "
                + "conversation may no longer reflect the current rules. Revalidate any cached answers before acting on them. "
                + "Returns two per-file lists: 'reloaded' for .arc files that parsed cleanly and 'failed' for .arc files that "
                + "parsed with errors. For failed files the previously-loaded in-memory rules remain in effect so the rule "
                + "index does not degrade, but the on-disk version is out of sync with what the server is evaluating against. "
                + "Because a reload also re-parses the sources, the result carries a 'rescan' object with the SAME payload "
                + "as the rescan_sources tool (the change 'diff' — including the violations that appeared or were resolved "
                + "as a result of the rule change — plus 'parseFailed'/'syntaxErrors' if the sources no longer compile, and "
                + "the 'ambiguousComponents'/'duplicateFqns'/'configWarnings'/'architectureWarnings' signals, plus 'baselineDrift' "
                + "when a module was dropped) — inspect it just as you would a rescan_sources result. Watch 'configWarnings' "
                + "particularly here: this is the tool that applies an edit to the 'project' section, so it is where a "
                + "hand-edit that made the configuration self-inconsistent first becomes visible. "
                + "IMPORTANT: if 'failed' is non-empty, surface it to the user before "
                + "continuing — do not act as if the edits to those files have taken effect. "
                + "If architecture-mcp.json itself fails to load or validate, the tool returns an error response and the "
                + "previously-loaded configuration and rules remain in effect — nothing has been reloaded.";
    }

    @Override
    public JsonNode inputSchema ( ObjectMapper json )
    {
        // An object schema with no properties, so the tool advertises no arguments; `call` never
        // reads its arguments.
        ObjectNode schema = json.createObjectNode();
        schema.put ( "type", "object" );
        schema.set ( "properties", json.createObjectNode() );
        return schema;
    }

    @Override
    public JsonNode outputSchema ( ObjectMapper json )
    {
        // Mirrors the keys `call` writes. 'rescan' is described by `ReplySchemas.rescanResult`,
        // matching the node `RescanSourcesJson` produces.
        return JsonSchema.object ( json, "The outcome of recompiling the rules and rescanning." )
            .requiredField ( "ok", "boolean", "false when any .arc file failed to compile" )
            .objectArray ( "reloaded", JsonSchema.object ( json, "A file that compiled cleanly." ).requiredField ( "file", "string", "its path" ), "the .arc files now in force" )
            .objectArray ( "failed",
                            JsonSchema.object ( json, "A file that did not compile." ).requiredField ( "file", "string", "its path" ).scalarArray ( "errors", "string", "why it failed, one 'file: line: message' per error" ),
                            "files whose rules are NOT in force" )
            .objectField ( "rescan", ReplySchemas.rescanResult ( json, "the rescan that followed" ), "the same payload rescan_sources returns" )
            .build();
    }

    @Override
    public JsonNode call ( JsonNode arguments, ObjectMapper json )
    {
        ReloadAllResult result;
        try
        {
            // A configuration failure surfaces as a `ConfigException` before any reply is built,
            // so no partial report is returned.
            result = m_service.reloadAll();
        }
        catch ( ConfigException e )
        {
            // The message is prefixed for the caller and the original exception is kept as the
            // cause.
            throw new IllegalStateException ( "Cannot reload architecture: " + e.getMessage(), e );
        }
        ObjectNode node = json.createObjectNode();
        // Depends only on the failed list. For example, two reloaded files and one failed file
        // give false, and any number of reloaded files with no failures give true.
        node.put ( "ok", result.failed().isEmpty() );

        ArrayNode reloaded = json.createArrayNode();
        // Each cleanly parsed file becomes an object holding just its path, in the order the
        // service returned them.
        for ( ReloadAllResult.ReloadedArcFile entry : result.reloaded() )
        {
            ObjectNode obj = json.createObjectNode();
            obj.put ( "file", entry.file() );
            reloaded.add ( obj );
        }
        node.set ( "reloaded", reloaded );

        ArrayNode failed = json.createArrayNode();
        // Each failed file keeps its error strings in the service's order, under 'errors' beside
        // its path.
        for ( ReloadAllResult.FailedArcFile entry : result.failed() )
        {
            ObjectNode obj = json.createObjectNode();
            obj.put ( "file", entry.file() );
            ArrayNode errors = json.createArrayNode();
            entry.errors().forEach ( errors::add );
            obj.set ( "errors", errors );
            failed.add ( obj );
        }
        node.set ( "failed", failed );

        // Nested under 'rescan' as produced by `RescanSourcesJson.toNode`, so the rescan part of
        // this reply has the shape that converter produces.
        node.set ( "rescan", RescanSourcesJson.toNode ( result.rescan(), json ) );
        return node;
    }
}
