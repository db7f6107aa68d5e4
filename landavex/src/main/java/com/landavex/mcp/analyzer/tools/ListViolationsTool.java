/*
 * Returns the current architecture violations as a read-only tool. call ignores its arguments and
 * makes two separate service reads. The first is the violation list, serialized by
 * RescanSourcesJson.violations; the second is the flag telling whether loaded .arc rules changed
 * on disk since they were compiled. The input schema declares no properties; the output schema
 * requires the stale flag and leaves the violations array optional.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ListViolationsTool implements Tool {
    /**
     * Supplies both parts of the reply; nothing is cached here, so each call sees the service's
     * state at that moment.
     */
    private final IToolService m_service;

    public ListViolationsTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        // Always true, since call only reads from the service.
        return true;
    }

    @Override
    public String name() {
        return "list_violations";
    }

    @Override
    public String description() {
        return "Returns the architecture violations the server computed from the resolved source model against "
                + "the loaded .arc rules, as of the last successful scan. Each violation is one illegal "
                + "dependency (from-component -> to-component) under one .arc file. Primary use case is the "
                + "violation-fixing workflow: call list_violations ONCE at the start of a fix session to see the "
                + "full current queue, then work through it. For each violation, call list_reachable_components "
                + "from the 'from' component to find a legal substitute target. The result is 'violations' — "
                + "a flat list, each entry with: 'from' and 'to' (componentId filter names, '<module>/<path>' "
                + "internal or 'External/<path>' external; the module is the first path segment, so there is no "
                + "separate module field); 'arcFile' (the .arc file whose rules the dependency breaks — the same "
                + "dependency can be legal under one file and illegal under another, since files are evaluated "
                + "independently); 'fromArtifact' and (when the target is assigned) 'toArtifact'; 'verdict' (which "
                + "kind of denial — a DENIED_* status, including deprecated-artifact denials); 'kinds' (the "
                + "dependency kinds realizing it, e.g. EXTENDS, CALLS); and 'lines' (the source lines in the "
                + "'from' component where it occurs). This reflects the last scan: "
                + "after you edit sources call rescan_sources, and after you edit .arc files call reload_all, to "
                + "refresh it. Both of those tools also return a 'diff' with the violations that appeared or were "
                + "resolved since the previous scan, which is usually what you want mid-session rather than "
                + "re-listing everything. The result also carries 'arcRulesStale': when true, a loaded .arc file "
                + "has been edited on disk since it was compiled, so these violations were computed against "
                + "outdated rules — call reload_all before trusting the list.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        // Empty properties and no required list: any object is accepted, and call reads none of
        // it.
        schema.set("properties", json.createObjectNode());
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        return JsonSchema.object(json, "Every illegal dependency computed from the model against the loaded rules.")
                .objectArray("violations", ReplySchemas.violation(json), "one entry per illegal dependency")
                .requiredField("arcRulesStale", "boolean",
                        "true means these were computed against outdated rules; run reload_all first")
                .build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        ObjectNode root = json.createObjectNode();
        // Serialization is delegated to RescanSourcesJson.violations, so entries here take
        // whatever shape that helper builds, and changing it changes this reply too.
        root.set("violations", RescanSourcesJson.violations(m_service.listViolations(), json));
        // Always written, matching the requiredField in outputSchema, so a client can rely on the
        // key even when the violations list is empty.
        root.put("arcRulesStale", m_service.areArcRulesStale());
        return root;
    }
}
