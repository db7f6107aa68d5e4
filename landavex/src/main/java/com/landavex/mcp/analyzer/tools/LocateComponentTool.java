/*
 * Looks up, as a read-only tool, where one component lands in each loaded .arc file. call
 * validates the componentId argument and gets a ComponentLocationResult from the injected service.
 * Two static helpers turn it into JSON: serialize writes the componentId and walks the per-file
 * list, and serializeLocation writes each file entry. For assigned entries it reuses
 * DescribeArtifactTool.serializePerFile for the artifact description. The output schema mirrors
 * this, declaring the artifact shape once and referring to it from each entry.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ComponentLocationResult;
import com.landavex.mcp.analyzer.response.ComponentLocationStatus;
import com.landavex.mcp.analyzer.response.PerFileComponentLocation;

public class LocateComponentTool implements Tool {
    /**
     * The only collaborator; every lookup is delegated to it.
     */
    private final IToolService m_service;

    public LocateComponentTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public String name() {
        return "locate_component";
    }

    @Override
    public String description() {
        return "Universal component lookup. Pass a Sonargraph physical-architecture filter name (e.g. "
                + "'arctree-core/com/h2m/arctree/controller/TreeController' for an internal type, "
                + "'External/java/lang/String' for an external type) and get back the artifact assignment in "
                + "every loaded .arc file. Works for all supported languages. The path segment after the "
                + "module prefix is the source file's location relative to its module's source root, with "
                + "the file extension stripped, expressed with forward slashes. For Java this coincides with "
                + "the FQN's dots replaced by slashes; for other languages it is the literal relative path. "
                + "For Java and Kotlin, the path of an 'External/' componentId is the JDK or library type's "
                + "fully-qualified name with dots replaced by slashes (e.g. 'java.sql.Connection' -> "
                + "'External/java/sql/Connection'). Other languages will use their own convention when added. "
                + "For Java code, use locate_fqn first to translate a bare FQN into the filter-name form "
                + "expected here. Kotlin agents construct the filter name directly from the source file path: "
                + "locate_fqn is Java-only because Kotlin allows multiple top-level declarations per file and "
                + "package names independent of directories, so a Kotlin FQN does not uniquely name a source file. "
                + "Per-file status values: ASSIGNED — the component matches an artifact's include/exclude "
                + "patterns; the full artifact description is included. UNASSIGNED_KNOWN — the component is "
                + "in the project source index but matches no artifact pattern in this file; dependencies to or "
                + "from it always pass with UNCONSTRAINED. UNASSIGNED_UNKNOWN — the component is not in the "
                + "project source index (external library, or a component not yet on disk). Treated as external; "
                + "also unconstrained.";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        ObjectNode idProp = json.createObjectNode();
        idProp.put("type", "string");
        idProp.put("description",
                "Sonargraph physical-architecture filter name, e.g. 'arctree-core/com/h2m/X' or 'External/java/lang/String'.");
        props.set("componentId", idProp);
        schema.set("properties", props);
        // componentId is required both here and by the explicit check in call.
        ArrayNode required = json.createArrayNode();
        required.add("componentId");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        // artifact and description are optional fields because serializeLocation writes them only
        // for ASSIGNED entries; the description's shape is declared once through define and
        // referenced by refField.
        return JsonSchema.object(json, "Where a component sits in the architecture.")
                .define("artifact", ReplySchemas.artifactDescription(json))
                .requiredField("componentId", "string", "the component asked about")
                .objectArray("perFile",
                        JsonSchema.object(json, "Its assignment under one .arc file.")
                                .requiredField("file", "string", "the .arc file")
                                .requiredField("status", "string", "assigned, unassigned, or unknown")
                                .field("artifact", "string", "the artifact it landed in, when assigned")
                                .refField("description", "artifact", "that artifact's shape"),
                        "one entry per loaded .arc file")
                .build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        JsonNode idNode = arguments.get("componentId");
        // Rejects a missing key and any non-string value, for example an object or a number,
        // before the service is queried.
        if (idNode == null || !idNode.isTextual()) {
            throw new IllegalArgumentException("'componentId' is required and must be a string");
        }
        // The text is passed unchanged; nothing here distinguishes an internal id from an
        // 'External/' one.
        ComponentLocationResult result = m_service.locateComponent(idNode.asText());
        return serialize(result, json);
    }

    /**
     * Builds the top-level reply: the componentId as the result reports it, then one perFile entry
     * per location, in result order.
     */
    private static com.fasterxml.jackson.databind.JsonNode serialize(ComponentLocationResult result,
            ObjectMapper json) {
        ObjectNode root = json.createObjectNode();
        root.put("componentId", result.componentId());
        ArrayNode perFile = json.createArrayNode();
        for (PerFileComponentLocation loc : result.perFile()) {
            perFile.add(serializeLocation(loc, json));
        }
        root.set("perFile", perFile);
        return root;
    }

    /**
     * Writes file and the status constant's name for every entry; artifact and description are
     * added only when the status is ASSIGNED, and all other statuses carry just file and status.
     */
    private static ObjectNode serializeLocation(PerFileComponentLocation loc, ObjectMapper json) {
        ObjectNode node = json.createObjectNode();
        node.put("file", loc.file());
        node.put("status", loc.status().name());
        if (loc.status() == ComponentLocationStatus.ASSIGNED) {
            node.put("artifact", loc.artifactName());
            // Reuses DescribeArtifactTool's per-file serializer, so the nested description has the
            // form that helper produces, and any change there shows up here too.
            node.set("description", DescribeArtifactTool.serializePerFile(loc.description(), json));
        }
        return node;
    }
}
