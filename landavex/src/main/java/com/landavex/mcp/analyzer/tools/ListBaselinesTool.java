/*
 * Exposes the saved baselines as a read-only tool. call ignores its arguments, fetches the listing
 * from the injected service and hands it to BaselinesJson, which builds the reply. The schema
 * methods describe an object input with no properties, and the reply shape built by
 * ReplySchemas.baselines.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ListBaselinesTool implements Tool {
    /**
     * Service that owns the baselines; this class keeps no state of its own, so each call reflects
     * whatever the service holds at that moment.
     */
    private final IToolService m_service;

    public ListBaselinesTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        // Always true, since call only reads from the service.
        return true;
    }

    @Override
    public String name() {
        return "list_baselines";
    }

    @Override
    public String description() {
        return "Lists the persisted named baselines. A baseline is a saved snapshot of the architecture state "
                + "(violations + cycles) that serves as the ratchet's fixed comparison point: rescan_sources and "
                + "reload_all report a 'sinceSessionBaseline' diff against the ACTIVE one. Returns 'activeBaseline' "
                + "(the name of the active session baseline, or null if none is pinned yet) and 'baselines' (every "
                + "saved baseline as {name, active}, sorted by name). Use create_baseline to pin the current state, "
                + "switch_baseline to make a different saved baseline active, and remove_baseline to delete one. A "
                + "'default' baseline is created automatically on the first successful scan. "
                + "'baselineDrift' ([{name, active, reason}]) is present when any saved baseline has outlived the "
                + "configuration it was captured under \u2014 modules removed, or their source roots moved, so the "
                + "componentIds it recorded no longer exist. Such a baseline can never be a usable reference point "
                + "again; while the ACTIVE one is listed there, rescan_sources withholds 'sinceSessionBaseline' "
                + "entirely. Re-anchor with create_baseline (or switch_baseline to one that still matches), and clear "
                + "the dead ones out with remove_baseline {\"drifted\": true}. Adding a module never drifts a "
                + "baseline \u2014 only removing one, or moving its roots, does.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        // An object schema with an empty properties map and no required list, so any argument
        // object, including an empty one, is valid; call never reads its arguments.
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        schema.set("properties", json.createObjectNode());
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        return ReplySchemas.baselines(json, "The saved reference points and which one is active.").build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        // The arguments parameter is unused; the service's baseline listing goes straight to
        // BaselinesJson.toNode, which produces the whole reply.
        return BaselinesJson.toNode(m_service.listBaselines(), json);
    }
}
