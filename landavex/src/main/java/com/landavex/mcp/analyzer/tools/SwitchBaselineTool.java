/*
 * Exposes baseline switching as an MCP tool. call validates the required 'name' with
 * CreateBaselineTool.requiredName and asks IToolService.switchBaseline to make that baseline
 * active. It then serializes the resulting baseline set with BaselinesJson and adds 'switchedTo'.
 * The output schema is the shared baselines schema extended by that one field, so the reply and
 * its schema gain the same extra key.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The {@code switch_baseline} tool — makes an existing named baseline the active one, i.e. re-anchors the session-baseline
 * ratchet to a previously saved point.
 */
public class SwitchBaselineTool implements Tool
{
    /**
     * The baselines and the active selection live in this service; the tool holds nothing between
     * calls.
     */
    private final IToolService m_service;

    public SwitchBaselineTool(final IToolService service)
    {
        m_service = service;
    }

    /**
     * Advertised as idempotentHint. readOnly keeps its inherited false because the call changes
     * which baseline is active.
     */
    @Override
    public boolean idempotent()
    {
        return true;
    }

    @Override
    public String name()
    {
        return "switch_baseline";
    }

    @Override
    public String description()
    {
        return "Makes an existing named baseline the active session baseline — the fixed reference point "
                + "the 'sinceSessionBaseline' diff of rescan_sources/reload_all is measured against. Unlike "
                + "create_baseline, this does NOT capture the current state; it selects a previously-saved "
                + "baseline to compare against. Use it to re-anchor the ratchet to an earlier saved point. "
                + "'name' must name an existing baseline (see list_baselines). Returns 'switchedTo' (this "
                + "name) plus the resulting baseline set: 'activeBaseline' (now this name) and 'baselines' "
                + "([{name, active}]). "
                + "IMPORTANT: if the reply carries 'baselineDrift', the baseline you just activated was "
                + "captured against a different module set (modules since removed, or their source roots "
                + "moved), so the componentIds it recorded no longer exist. It is not a usable reference "
                + "point: rescan_sources and reload_all will WITHHOLD 'sinceSessionBaseline' entirely rather "
                + "than report numbers derived from it. Tell the user, and re-anchor with create_baseline "
                + "if they want the ratchet back.";
    }

    /**
     * 'name' is the only property and is listed as required. The same requirement is checked again
     * at call time by requiredName, since clients may skip schema validation.
     */
    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        final ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        final ObjectNode props = json.createObjectNode();
        final ObjectNode nameProp = json.createObjectNode();
        nameProp.put("type", "string");
        nameProp.put("description", "Name of an existing baseline to activate.");
        props.set("name", nameProp);
        schema.set("properties", props);
        final ArrayNode required = json.createArrayNode();
        required.add("name");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        return ReplySchemas.baselines(json, "The baselines after switching.")
                .requiredField("switchedTo", "string", "the baseline now active")
                .build();
    }

    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        // Reusing create_baseline's validator means both tools accept and reject exactly the same
        // names. A bad name fails here, before the service is called.
        final String name = CreateBaselineTool.requiredName(arguments);
        final ObjectNode node = BaselinesJson.toNode(m_service.switchBaseline(name), json);
        // The requested name is echoed after serialization. This works because
        // BaselinesJson.toNode returns a mutable ObjectNode that can take one more field.
        node.put("switchedTo", name);
        return node;
    }
}
