/*
 * Wraps the service's baseline creation as a tool. call reads and checks the 'name' argument
 * through requiredName and asks the service to create the baseline. It then converts the returned
 * baseline set with BaselinesJson and adds the 'created' name. The reply has the shape of
 * ReplySchemas.baselines plus one extra required field, as outputSchema declares.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * MCP tool {@code create_baseline} — pins the current architecture state under a name (or overwrites it) and makes it the session baseline {@code rescan_sources} diffs against.
 */
public class CreateBaselineTool implements Tool
{
    /**
     * The only collaborator, set by the constructor and used by call.
     */
    private final IToolService m_service;

    public CreateBaselineTool(final IToolService service)
    {
        m_service = service;
    }

    @Override
    public String name()
    {
        return "create_baseline";
    }

    @Override
    public String description()
    {
        return "Pins the CURRENT architecture state (violations + cycles as of the last successful scan) "
                + "as a named baseline and makes it the active session baseline — the fixed reference point "
                + "the 'sinceSessionBaseline' diff of rescan_sources/reload_all is measured against. "
                + "Use this to mark a known-good (or known starting) point before a refactor, so you can "
                + "later see the net change since here regardless of how many intermediate rescans happened. "
                + "'name' must be a simple filename token ([A-Za-z0-9_-]+). Re-using an existing name "
                + "overwrites that baseline with the current state. "
                + "Requires at least one successful scan to have run. "
                + "Returns 'created' (this name) plus the resulting baseline set: 'activeBaseline' "
                + "(now this name) and 'baselines' ([{name, active}]). "
                + "This is also the fix for a drifted baseline: the new one records the CURRENT module set, "
                + "so it cannot be drifted and the withheld 'sinceSessionBaseline' diff starts working again. "
                + "Any OTHER baselines that had drifted are still listed in 'baselineDrift' — they never become "
                + "usable again, so clear them with remove_baseline {\"drifted\": true}.";
    }

    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        ObjectNode nameProp = json.createObjectNode();
        nameProp.put("type", "string");
        // The allowed character set is only stated to the caller: the schema has no pattern
        // keyword, and requiredName checks only that the value is a string.
        nameProp.put("description", "Baseline name, a simple filename token: [A-Za-z0-9_-]+.");
        props.set("name", nameProp);
        schema.set("properties", props);
        ArrayNode required = json.createArrayNode();
        required.add("name");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        return ReplySchemas.baselines(json, "The baselines after creating one.")
                .requiredField("created", "string", "the name of the baseline just created")
                .build();
    }

    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        String name = requiredName(arguments);
        // The service call comes before 'created' is added, so if creation throws, no partial
        // reply is built.
        ObjectNode node = BaselinesJson.toNode(m_service.createBaseline(name), json);
        node.put("created", name);
        return node;
    }

    /**
     * Package-private and static so other classes in the package can reuse the same check. A null
     * arguments node is reported as a missing name, and a non-string value such as 42 is rejected
     * rather than coerced to "42".
     */
    static String requiredName(final JsonNode arguments)
    {
        JsonNode nameNode = arguments == null ? null : arguments.get("name");
        if (nameNode == null || !nameNode.isTextual())
        {
            throw new IllegalArgumentException("'name' is required and must be a string");
        }
        return nameNode.asText();
    }
}
