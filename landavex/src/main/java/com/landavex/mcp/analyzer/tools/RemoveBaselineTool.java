/*
 * Deletes persisted baselines through `IToolService` in one of two modes and reports the resulting
 * baseline set. `call` reads 'drifted' and 'name', rejects a request that sets both, and
 * dispatches to `removeDrifted` or `removeNamed`. Both paths start from the baseline-set JSON made
 * by `BaselinesJson.toNode` and always add a 'removed' array. The bulk path adds 'skipped' only
 * when the service left something behind. The tool is flagged destructive, and the service behind
 * `m_service` owns the baselines themselves.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.RemovedBaselinesResult;

/**
 * Deletes persisted named baselines. The ACTIVE baseline is never deleted — removing it would
 * leave the ratchet without a reference point. In bulk mode it is skipped and reported; naming it
 * is an error. To remove the active baseline, first {@code switch_baseline} to another (or
 * {@code create_baseline} a fresh one) and then remove the old one.
 */
public class RemoveBaselineTool implements Tool
{
    /**
     * The service that performs the deletions and returns the resulting baseline set.
     */
    private final IToolService m_service;

    public RemoveBaselineTool ( IToolService service )
    {
        m_service = service;
    }

    @Override
    public boolean destructive()
    {
        // Flags the call as one that deletes data.
        return true;
    }

    @Override
    public String name()
    {
        return "remove_baseline";
    }

    @Override
    public String description()
    {
        // The keys promised here must match those written by the two remove paths and declared in
        // `outputSchema`.
        return "Deletes persisted named baselines. Use it to clean up baselines you no longer need. Two modes, exactly one of which must be given. "
                + "(1) 'name' deletes that single baseline. "
                + "(2) 'drifted': true deletes EVERY baseline that has outlived the configuration it was captured under — the ones reported under "
                + "'baselineDrift', whose recorded module set no longer matches the configured one, so the componentIds their violations and cycles "
                + "are written in terms of are gone. Such a baseline is not a usable reference point and never becomes one again, so this is the "
                + "cleanup after a project reorganisation. "
                + "In BOTH modes the ACTIVE session baseline is refused — removing it would leave the ratchet's reference point without a backing "
                + "file. Naming it is an error; in 'drifted' mode it is SKIPPED rather than failing the call, so the other dead baselines still go, "
                + "and it is reported in 'skipped' with the two things that unblock it: switch_baseline to a baseline that has not drifted, or "
                + "create_baseline to capture a fresh one against the current configuration — after either, remove it. "
                + "Returns 'removed' (the names actually deleted, an array in both modes), 'skipped' ([{name, reason}], present only when something "
                + "was left behind) plus the resulting baseline set: "
                + "'activeBaseline' and 'baselines' ([{name, active}]), and 'baselineDrift' if anything is still drifted.";
    }

    @Override
    public JsonNode inputSchema ( ObjectMapper json )
    {
        // Built by hand with neither property marked required. The rule that exactly one mode is
        // chosen is enforced in `call`, not by this schema.
        ObjectNode schema = json.createObjectNode();
        schema.put ( "type", "object" );
        ObjectNode props = json.createObjectNode();
        ObjectNode nameProp = json.createObjectNode();
        nameProp.put ( "type", "string" );
        nameProp.put ( "description", "Name of an existing, non-active baseline to delete. Omit when using 'drifted'." );
        props.set ( "name", nameProp );
        ObjectNode driftedProp = json.createObjectNode();
        driftedProp.put ( "type", "boolean" );
        driftedProp.put ( "description",
                "Delete every drifted baseline instead of one named baseline. The active baseline is skipped rather than deleted, and reported in 'skipped'." );
        props.set ( "drifted", driftedProp );
        schema.set ( "properties", props );
        return schema;
    }

    @Override
    public JsonNode outputSchema ( ObjectMapper json )
    {
        // Extends the shared baseline-set schema with the two keys this tool adds. 'skipped' is
        // not required because `removeDrifted` writes it only when non-empty.
        return ReplySchemas.baselines ( json, "The baselines after removing." )
            .scalarArray ( "removed", "string", "the baselines actually deleted" )
            .objectArray ( "skipped",
                            JsonSchema.object ( json, "A drifted baseline that was left in place." )
                                .requiredField ( "name", "string", "its name" )
                                .requiredField ( "reason", "string", "why, and what unblocks it" ),
                            "present only when something was left behind" )
            .build();
    }

    @Override
    public JsonNode call ( JsonNode arguments, ObjectMapper json )
    {
        JsonNode drifted = arguments == null ? null : arguments.get ( "drifted" );
        // `asBoolean(false)` treats a missing or non-truthy value as false, so {"drifted": false}
        // selects the named mode and then needs a name.
        boolean bulk = drifted != null && drifted.asBoolean ( false );

        JsonNode name = arguments == null ? null : arguments.get ( "name" );
        // Only checked in bulk mode, and a JSON-null 'name' counts as absent. A name with
        // 'drifted' false or missing simply goes down the named path.
        if ( bulk && name != null && !name.isNull() )
        {
            throw new IllegalArgumentException ( "Give either 'name' or 'drifted', not both — they select different sets to delete." );
        }

        // Any request without a truthy 'drifted' takes the named path, where checking the name is
        // left to `CreateBaselineTool.requiredName`.
        return bulk ? removeDrifted ( json ) : removeNamed ( arguments, json );
    }

    private JsonNode removeNamed ( JsonNode arguments, ObjectMapper json )
    {
        String name = CreateBaselineTool.requiredName ( arguments );
        // The service returns the baseline set left after the deletion, which becomes the base of
        // the reply.
        ObjectNode node = BaselinesJson.toNode ( m_service.removeBaseline ( name ), json );
        ArrayNode removed = json.createArrayNode();
        // Added only after the service call returned, so 'removed' names the baseline only when
        // the service did not throw.
        removed.add ( name );
        node.set ( "removed", removed );
        return node;
    }

    private JsonNode removeDrifted ( ObjectMapper json )
    {
        // A single service call both deletes and reports: removed names, skipped entries with
        // reasons, and the resulting baseline set.
        RemovedBaselinesResult result = m_service.removeDriftedBaselines();
        ObjectNode node = BaselinesJson.toNode ( result.result(), json );

        ArrayNode removed = json.createArrayNode();
        // Always written, as an empty array when nothing had drifted or everything was skipped.
        result.removed().forEach ( removed::add );
        node.set ( "removed", removed );

        // Omitted when empty, matching the output schema's "present only when something was left
        // behind".
        if ( !result.skipped().isEmpty() )
        {
            ArrayNode skipped = json.createArrayNode();
            for ( RemovedBaselinesResult.Skipped entry : result.skipped() )
            {
                ObjectNode s = json.createObjectNode();
                s.put ( "name", entry.name() );
                s.put ( "reason", entry.reason() );
                skipped.add ( s );
            }
            node.set ( "skipped", skipped );
        }
        return node;
    }
}
