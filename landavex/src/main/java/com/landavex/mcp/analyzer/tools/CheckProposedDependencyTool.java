/*
 * Exposes a read-only tool that checks textual 'from' and 'to' componentIds, passes them to the
 * service's dependency check, and turns the returned DependencyCheckResult into a JSON reply. call
 * validates the arguments first, then serialize builds the root object. serialize hands each
 * endpoint to serializeEndpoint and each per-file verdict to serializeVerdict, which uses
 * serializeAssignment for the from-side connector and the to-side interface. The only state is the
 * injected service. inputSchema and outputSchema describe the shapes that call and serialize must
 * keep in step with.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.arcengine.result.DependencyCheckResult;
import com.landavex.mcp.arcengine.result.EndpointAssignment;
import com.landavex.mcp.arcengine.result.PerFileVerdict;
import com.landavex.mcp.arcengine.result.ResolvedEndpoint;

/**
 * MCP tool {@code check_proposed_dependency} — pre-write check of a dependency against all loaded .arc files that returns the per-file verdict.
 */
public class CheckProposedDependencyTool implements Tool
{
    /**
     * Set once in the constructor and used only by call; the tool keeps no other state between
     * calls.
     */
    private final IToolService m_service;

    public CheckProposedDependencyTool(final IToolService service)
    {
        m_service = service;
    }

    @Override
    public boolean readOnly()
    {
        // Marks the tool as read-only; here call only queries the service and builds a reply.
        return true;
    }

    @Override
    public String name()
    {
        // The name clients use to invoke the tool; the description refers to other tools by names
        // of the same form, such as locate_fqn and describe_artifact.
        return "check_proposed_dependency";
    }

    @Override
    public String description()
    {
        // The text shown to the calling agent promises legal=true only when every file allows the
        // pair or leaves it unconstrained, and it names the 'checked' and 'objecting_files'
        // fields, so a change to serialize must be mirrored here and in outputSchema.
        return "Architecture guardrail: call this BEFORE introducing a dependency from one component to another to confirm "
                + "the architecture rules in the loaded .arc files permit it. "
                + "Both endpoints are componentIds — Sonargraph physical-architecture filter names of the form "
                + "'<module>/<path>' for internal components "
                + "(e.g. 'arctree-core/com/h2m/arctree/controller/TreeController') "
                + "or 'External/<path>' for external types from the JDK or libraries "
                + "(e.g. 'External/java/sql/Connection'). The path is the source file's location relative to its "
                + "module's source root with the file extension stripped, expressed with forward slashes. For Java this "
                + "coincides with the FQN's dots replaced by slashes, so an agent holding a bare FQN can either "
                + "translate by string substitution or call locate_fqn once and reuse the filterName. For Java and "
                + "Kotlin, the path of an 'External/' componentId is the JDK or library type's fully-qualified name with "
                + "dots replaced by slashes (e.g. 'java.sql.Connection' -> 'External/java/sql/Connection'). Other languages "
                + "will use their own convention when added. "
                + "Hypothetical components (a class about to be created that is not yet on disk) need no flag — pass "
                + "the componentId you intend to create; the server detects 'not in the source index' from the "
                + "prefix alone and evaluates the rules against the prospective path. "
                + "Sonargraph models a system as artifacts (named regions of code matched by include/exclude patterns) "
                + "with interfaces (declared inbound entry points) and connectors (declared outbound channels naming "
                + "the interfaces they may reach). A dependency from artifact A to artifact B is legal only if A has "
                + "a connector whose reachable-interfaces include an interface of B that contains the target component. "
                + "Returns legal=true only when EVERY loaded .arc file reports ALLOWED or UNCONSTRAINED; if any file "
                + "reports DENIED_*, do NOT add the dependency. "
                + "The result carries: 'legal'; 'from' and 'to' (each the resolved {componentId, internal}); "
                + "'checked' (one per-file entry per loaded .arc file with its 'file', 'status', and — when the "
                + "endpoint is assigned — the 'from' connector and 'to' interface route); and, when not legal, "
                + "'objecting_files' (the .arc files that denied it). "
                + "Per-file verdict statuses: "
                + "ALLOWED — both endpoints sit inside artifacts and a connector→interface route permits the access. "
                + "UNCONSTRAINED — at least one endpoint is outside any artifact in this file, so the file does not constrain it. "
                + "DENIED_BY_RULES — both endpoints are inside artifacts but no connect rule permits the access. "
                + "DENIED_NO_ROUTE — endpoint is inside an artifact but not exposed by any interface/connector. "
                + "DENIED_BY_FROM_DEPRECATED / DENIED_BY_TO_DEPRECATED / DENIED_BY_BOTH_DEPRECATED — "
                + "at least one hypothetical endpoint matches a deprecated assignment; the architecture is "
                + "signalling it should not grow new dependencies. "
                + "On any DENIED_* result, call describe_artifact on the from-endpoint's artifact to see which "
                + "interfaces are reachable through its connectors — those enumerate the legal alternative target "
                + "components. The 'from' componentId must not start with 'External/' — external code is not "
                + "modeled as a dependency source.";
    }

    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        // One definition serves both endpoints, and each property gets its own deepCopy so the two
        // schema entries never share a mutable ObjectNode.
        ObjectNode endpointDef = json.createObjectNode();
        endpointDef.put("type", "string");
        endpointDef.put(
                "description",
                "Component identifier in Sonargraph physical-architecture filter-name form: '<module>/<slash-path>' for internal or 'External/<slash-path>' for external types.");
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        props.set("from", endpointDef.deepCopy());
        props.set("to", endpointDef.deepCopy());
        schema.set("properties", props);
        // Both endpoints are required; call enforces the same rule at runtime and also rejects
        // values that are not strings.
        ArrayNode required = json.createArrayNode();
        required.add("from");
        required.add("to");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        // The endpoint shape is reused for the top-level 'from' and 'to' and matches the two keys
        // that serializeEndpoint writes.
        final JsonSchema endpoint = JsonSchema.object(json, "One end of the proposed dependency.")
                .requiredField("componentId", "string", "its canonical id")
                .requiredField("internal", "boolean", "false for a JDK/library type");
        // serialize writes 'objecting_files' only when legal is false, and serializeVerdict leaves
        // out any side that is not in an artifact, so a reply may lack those keys.
        return JsonSchema.object(json, "Whether a dependency you are about to write would be legal.")
                .requiredField(
                        "legal",
                        "boolean",
                        "true only when EVERY loaded .arc file allows it — do not write it when false")
                .objectField("from", endpoint, "the depending end")
                .objectField("to", endpoint, "the depended-upon end")
                .objectArray(
                        "checked",
                        JsonSchema.object(json, "One .arc file's verdict.")
                                .requiredField("file", "string", "the .arc file")
                                .requiredField("status", "string", "ALLOWED, UNCONSTRAINED, or a DENIED_* reason")
                                .objectField(
                                        "from",
                                        JsonSchema.object(json, "the from-side placement")
                                                .field("artifact", "string", "its artifact")
                                                .field("connector", "string", "the connector used; null when no route exists")
                                                .nullable("connector"),
                                        "how the from-side was resolved")
                                .objectField(
                                        "to",
                                        JsonSchema.object(json, "the to-side placement")
                                                .field("artifact", "string", "its artifact")
                                                .field("interface", "string", "the interface reached; null when no route exists")
                                                .nullable("interface"),
                                        "how the to-side was resolved"),
                        "one verdict per loaded .arc file, in load order")
                .scalarArray("objecting_files", "string", "the .arc files that denied it, if any")
                .build();
    }

    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        // arguments.get returns null for a missing key, and the guard below turns that into an
        // IllegalArgumentException with a readable message.
        JsonNode fromNode = arguments.get("from");
        JsonNode toNode = arguments.get("to");
        // A number or object passed as an endpoint is rejected here, because asText would
        // otherwise coerce it into text.
        if (fromNode == null || !fromNode.isTextual() || toNode == null || !toNode.isTextual())
        {
            throw new IllegalArgumentException("'from' and 'to' are required and must be componentId strings");
        }
        // The componentIds are passed exactly as given; nothing here trims them or checks their
        // format.
        DependencyCheckResult result = m_service.checkProposedDependency(fromNode.asText(), toNode.asText());
        return serialize(result, json);
    }

    private static JsonNode serialize(final DependencyCheckResult result, final ObjectMapper json)
    {
        ObjectNode root = json.createObjectNode();
        // legal is copied from the result rather than recomputed from the verdicts, so the
        // service's aggregate decides the top-level answer.
        root.put("legal", result.legal());
        root.set("from", serializeEndpoint(result.from(), json));
        root.set("to", serializeEndpoint(result.to(), json));
        ArrayNode checked = json.createArrayNode();
        // Verdicts keep the order of the result's list, which outputSchema describes as the load
        // order of the .arc files.
        for (PerFileVerdict v : result.checked())
        {
            checked.add(serializeVerdict(v, json));
        }
        root.set("checked", checked);
        // An illegal result gets the key, while a legal reply has no 'objecting_files' key at all
        // rather than an empty array.
        if (!result.legal())
        {
            ArrayNode objecting = json.createArrayNode();
            // The array keeps the archFile of each verdict whose own legal() is false: if a.arc's
            // verdict is legal and b.arc's is not, the array is ["b.arc"].
            result.checked()
                    .stream()
                    .filter(v -> !v.legal())
                    .map(PerFileVerdict::archFile)
                    .forEach(objecting::add);
            root.set("objecting_files", objecting);
        }
        return root;
    }

    private static ObjectNode serializeEndpoint(final ResolvedEndpoint ep, final ObjectMapper json)
    {
        ObjectNode node = json.createObjectNode();
        node.put("componentId", ep.componentId());
        // The description ties false to 'External/' ids for JDK or library types.
        node.put("internal", ep.isInternal());
        return node;
    }

    private static ObjectNode serializeVerdict(final PerFileVerdict v, final ObjectMapper json)
    {
        ObjectNode node = json.createObjectNode();
        node.put("file", v.archFile());
        // status is written as the enum constant's name, so renaming a constant changes the
        // strings clients match on, such as DENIED_BY_RULES.
        node.put("status", v.status().name());
        // A side that sits outside every artifact gets no 'from' or 'to' key, so a verdict can
        // carry only 'file' and 'status'.
        if (v.fromAssignment().isInArtifact())
        {
            // Both sides go through serializeAssignment: the from side reports its route under
            // 'connector' and the to side under 'interface'.
            node.set("from", serializeAssignment(v.fromAssignment(), "connector", json));
        }
        if (v.toAssignment().isInArtifact())
        {
            node.set("to", serializeAssignment(v.toAssignment(), "interface", json));
        }
        return node;
    }

    private static ObjectNode serializeAssignment(final EndpointAssignment a, final String routeKey, final ObjectMapper json)
    {
        ObjectNode node = json.createObjectNode();
        node.put("artifact", a.artifact());
        // A missing route is written as an explicit JSON null, so the key is present whenever the
        // side is in an artifact, matching the nullable fields in outputSchema.
        if (a.connectorOrInterface() != null)
        {
            node.put(routeKey, a.connectorOrInterface());
        }
        else
        {
            node.putNull(routeKey);
        }
        return node;
    }
}
