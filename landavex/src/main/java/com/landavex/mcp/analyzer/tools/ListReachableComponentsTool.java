/*
 * Answers, as a read-only tool, which internal components a given component may depend on. call
 * checks the componentId argument, asks the injected service for the result and copies it field by
 * field into JSON. The reply holds the component asked about, one entry per .arc file with its
 * status, and the flat reachable list. Both schemas describe exactly this shape, with artifact and
 * connectors optional because call writes them only for assigned entries.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ListReachableComponentsResult;
import com.landavex.mcp.analyzer.response.PerFileReachable;
import com.landavex.mcp.analyzer.response.ReachableStatus;

public class ListReachableComponentsTool implements Tool {
    private final IToolService m_service;

    public ListReachableComponentsTool(IToolService service) {
        m_service = service;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public String name() {
        return "list_reachable_components";
    }

    @Override
    public String description() {
        return "Given a from-component, returns every internal component it may legally depend on \u2014 the set-intersection across all loaded .arc files of components whose edge from the input would yield ALLOWED or UNCONSTRAINED in check_proposed_dependency. "
                + "Primary use case: finding substitute targets when fixing a violation. Read the violation, ask list_reachable_components for the from, and pick a candidate from the returned 'reachable' list "
                + "\u2014 any componentId in it is safe to depend on in every .arc file without further validation. "
                + "'componentId' is a Sonargraph physical-architecture filter name, same form as locate_component input. Java agents typically obtain it from locate_fqn's 'filterName' response field. "
                + "Internal-only: external types (JDK, libraries) are deliberately NOT enumerated, even though they are assigned to artifacts and their rules are enforced exactly like internal ones. The external universe is not enumerable \u2014 only the types your project happens to reference are knowable \u2014 so listing those few would imply a completeness this answer cannot have, and would bury the internal substitutes you are looking for under every JDK type the project touches. Validate an external substitute case-by-case with check_proposed_dependency, which answers precisely without enumerating. "
                + "The 'perFile' field is geography for the agent's reasoning \u2014 status "
                + "(ASSIGNED/UNASSIGNED), artifact name, and the connectors the from belongs to per file. "
                + "An ASSIGNED entry with an empty connector list means the from is in the artifact but matches no connector includes (only same-artifact and same-file-unassigned components are reachable through that file).";
    }

    @Override
    public JsonNode inputSchema(ObjectMapper json) {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        ObjectNode idProp = json.createObjectNode();
        idProp.put("type", "string");
        // The example in the text is only illustration; call passes the argument to the service
        // unchanged, with no format check of its own.
        idProp.put("description", "Sonargraph physical-architecture filter name, e.g. 'arctree-core/com/h2m/X'.");
        props.set("componentId", idProp);
        schema.set("properties", props);
        // componentId is the single required property, and call enforces the same rule itself.
        ArrayNode required = json.createArrayNode();
        required.add("componentId");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(ObjectMapper json) {
        // call fills status with the ReachableStatus constant's name, for example ASSIGNED, and
        // adds artifact and connectors only for that status, which is why those two are not
        // required here.
        return JsonSchema.object(json, "The components a given component may legally depend on.")
                .requiredField("from", "string", "the component asked about")
                .objectArray("perFile",
                        JsonSchema.object(json, "What one .arc file permits.")
                                .requiredField("file", "string", "the .arc file")
                                .requiredField("status", "string", "assigned, unassigned, or unknown")
                                .field("artifact", "string", "the from-side artifact")
                                .scalarArray("connectors", "string", "the connectors it may use"),
                        "one entry per loaded .arc file")
                .scalarArray("reachable", "string",
                        "RULE-space: the components every file permits \u2014 not what it actually uses")
                .build();
    }

    @Override
    public JsonNode call(JsonNode arguments, ObjectMapper json) {
        JsonNode idNode = arguments.get("componentId");
        // A missing key, or a non-string such as a number or array, is rejected before the service
        // is called.
        if (idNode == null || !idNode.isTextual()) {
            throw new IllegalArgumentException("'componentId' is required and must be a string");
        }
        ListReachableComponentsResult result = m_service.listReachableComponents(idNode.asText());
        ObjectNode root = json.createObjectNode();
        root.put("from", result.from());
        ArrayNode perFile = json.createArrayNode();
        for (PerFileReachable entry : result.perFile()) {
            ObjectNode node = json.createObjectNode();
            node.put("file", entry.file());
            // name() yields the enum constant's identifier, so the reply carries upper-case text
            // such as ASSIGNED.
            node.put("status", entry.status().name());
            // Only assigned entries get artifact and connectors; other statuses keep just file and
            // status, so readers must not expect those keys. An assigned entry may still carry an
            // empty connectors array.
            if (entry.status() == ReachableStatus.ASSIGNED) {
                node.put("artifact", entry.artifactName());
                ArrayNode connectors = json.createArrayNode();
                // Connector names keep the order the result supplies them in.
                entry.connectors().forEach(connectors::add);
                node.set("connectors", connectors);
            }
            perFile.add(node);
        }
        root.set("perFile", perFile);
        ArrayNode reachable = json.createArrayNode();
        // reachable is copied in the service's order, with no sorting or de-duplication here.
        result.reachable().forEach(reachable::add);
        root.set("reachable", reachable);
        return root;
    }
}
