package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.ServerVersion;

/**
 * The {@code server_version} tool — answers "which build of the server is this?".
 *
 * A running server keeps serving the jar it started with, even after that file has been replaced on
 * disk, so a user can upgrade and still be talking to the old build. The only symptom is that fields
 * or fixes the new build introduced are simply not there; this call makes the running build visible.
 */
public class ServerVersionTool implements Tool
{
    /**
     * It only reports the build stamp and touches no project or server state.
     */
    @Override
    public boolean readOnly()
    {
        return true;
    }

    /**
     * The existing comment gives the reason. Because call() reads nothing from a project,
     * answering in bootstrap mode is possible at all.
     */
    @Override
    public boolean worksUnconfigured()
    {
        // It describes the server, not a project, so it must answer before anything is loaded.
        return true;
    }

    @Override
    public String name()
    {
        return "server_version";
    }

    @Override
    public String description()
    {
        return "Returns the version and build date of the Architecture MCP server you are actually "
                + "talking to. Ask this when behaviour does not match what the tools describe — a field "
                + "the documentation promises is missing from a reply, a fix that should be in place "
                + "appears not to be, or the user says they upgraded. An MCP server is a long-running "
                + "process: replacing the jar on disk does NOT replace the process, which keeps serving "
                + "from the old file (on Unix a running JVM holds a deleted jar open quite happily). "
                + "Everything then still looks plausible, just without whatever the new build added — so "
                + "'which build is this?' is the first question to settle, and this answers it in one "
                + "call instead of inferring it from a missing field. Works before any project is "
                + "configured, so it is also usable in bootstrap mode.";
    }

    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        final ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        schema.set("properties", json.createObjectNode());
        return schema;
    }

    /**
     * Both fields are declared required, with 'unknown' as the documented fallback.
     * ServerVersion.version() and buildDate() therefore must not return null. ObjectNode.put with
     * a null String writes JSON null, which breaks the declared string type.
     */
    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        return JsonSchema.object(json, "Which build of the server is running.")
                .requiredField("version",
                        "string",
                        "the server version, e.g. '26.3.1-SNAPSHOT'; 'unknown' if the build stamp is "
                                + "unreadable")
                .requiredField("buildDate",
                        "string",
                        "the date that build was produced, or 'unknown'")
                .build();
    }

    /**
     * No project data and no arguments are used. That is what makes worksUnconfigured() true.
     */
    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        final ObjectNode root = json.createObjectNode();
        root.put("version", ServerVersion.version());
        root.put("buildDate", ServerVersion.buildDate());
        return root;
    }
}
