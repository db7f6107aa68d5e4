/*
 * Exposes a read-only tool that looks up one artifact by its dotted name through the service and
 * returns its description for each .arc file that declares it. call checks the 'artifact'
 * argument, and serialize wraps the per-file list. serializePerFile writes each file's parent,
 * modifiers, include and exclude patterns, interfaces, connectors and nested names, and it hands
 * the two structured lists to serializeInterfaces and serializeConnectors. outputSchema takes the
 * per-file entry shape from ReplySchemas.artifactDescription, so a field added in serializePerFile
 * needs a matching change there.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ConnectorDescription;
import com.landavex.mcp.analyzer.response.DescribeArtifactResult;
import com.landavex.mcp.analyzer.response.InterfaceDescription;
import com.landavex.mcp.analyzer.response.PerFileArtifactDescription;

import java.util.List;

/**
 * MCP tool {@code describe_artifact} — dumps a named artifact's interfaces, connectors, modifiers, and nested children per loaded .arc file.
 */
public class DescribeArtifactTool implements Tool
{
    /**
     * Set once by the constructor and read only by call.
     */
    private final IToolService m_service;

    public DescribeArtifactTool(final IToolService service)
    {
        m_service = service;
    }

    @Override
    public boolean readOnly()
    {
        // Marks the tool as read-only; here call only queries the service and serializes what it
        // returns.
        return true;
    }

    @Override
    public String name()
    {
        return "describe_artifact";
    }

    @Override
    public String description()
    {
        // The promise that every reachableInterfaces entry yields ALLOWED from
        // check_proposed_dependency rests on the service's data; this class only copies the list
        // into the reply.
        return "Returns the structural shape of a named artifact across all loaded .arc files. Use dotted notation "
                + "referencing the artifact's path inside the .arc file (e.g. \"Mcp.Analyzer\" for an artifact "
                + "named Analyzer nested inside Mcp). "
                + "Sonargraph concepts: an artifact is a named region of code matched by include/exclude patterns "
                + "and acts as an encapsulation boundary; an interface is a named inbound entry point exposing a "
                + "subset of the artifact's contents (other artifacts may only depend on components that fall "
                + "within an interface); a connector is a named outbound channel declared with a `connect to` "
                + "rule listing the interfaces of other artifacts it is allowed to reach. "
                + "The result reports per .arc file: parent artifact's fully-qualified dotted name, modifiers "
                + "(e.g. public, deprecated), include/exclude patterns, declared interfaces, declared connectors "
                + "with their reachableInterfaces (the FULL set of interface identifiers each connector may "
                + "legally reach, including those obtained through inherited connectors — every entry in this "
                + "list is guaranteed to yield ALLOWED from check_proposed_dependency for a target component "
                + "falling inside it), and nested child artifact names. Use this tool to understand which "
                + "components of which other artifacts are accessible from a given artifact, and to find "
                + "substitute targets when check_proposed_dependency returned DENIED_*. "
                + "All artifact names returned are fully qualified (long form), so they can be passed directly "
                + "back to describe_artifact or list_artifact_components without ambiguity.";
    }

    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        ObjectNode props = json.createObjectNode();
        ObjectNode artifactProp = json.createObjectNode();
        artifactProp.put("type", "string");
        // The name is passed on verbatim, so whether a short or differently qualified name is
        // found is up to the service.
        artifactProp.put("description", "Artifact name in dotted notation, e.g. \"Mcp.Analyzer\".");
        props.set("artifact", artifactProp);
        schema.set("properties", props);
        ArrayNode required = json.createArrayNode();
        required.add("artifact");
        schema.set("required", required);
        return schema;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        // define registers the per-file shape once under 'artifact', and refArray makes 'perFile'
        // an array of references to it instead of repeating the definition.
        return JsonSchema.object(json, "One artifact's structural shape, per .arc file.")
                .define("artifact", ReplySchemas.artifactDescription(json))
                .requiredField("artifact", "string", "the artifact asked about")
                .refArray("perFile", "artifact", "its shape in each .arc file that declares it")
                .build();
    }

    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        // A missing key or a non-string value, such as an array of names, is rejected before the
        // service is called.
        JsonNode artifactNode = arguments.get("artifact");
        if (artifactNode == null || !artifactNode.isTextual())
        {
            throw new IllegalArgumentException("'artifact' is required and must be a string");
        }
        DescribeArtifactResult result = m_service.describeArtifact(artifactNode.asText());
        return serialize(result, json);
    }

    private static JsonNode serialize(final DescribeArtifactResult result, final ObjectMapper json)
    {
        ObjectNode root = json.createObjectNode();
        // The artifact name is taken from the result, not from the raw argument, so the reply
        // shows the form the service reports.
        root.put("artifact", result.artifact());
        ArrayNode perFile = json.createArrayNode();
        // Entries appear in the service's order, one per element of perFile; an empty list gives
        // an empty array here rather than an error.
        for (PerFileArtifactDescription desc : result.perFile())
        {
            perFile.add(serializePerFile(desc, json));
        }
        root.set("perFile", perFile);
        return root;
    }

    /**
     * Package-private and static so the same per-file shape can be produced elsewhere in the
     * package without an instance.
     */
    static ObjectNode serializePerFile(final PerFileArtifactDescription desc, final ObjectMapper json)
    {
        ObjectNode node = json.createObjectNode();
        node.put("file", desc.file());
        // parent and modifiers are optional keys that are left out when null or empty. includes,
        // excludes, interfaces, connectors and nested are always written, even as empty arrays.
        if (desc.parent() != null)
        {
            node.put("parent", desc.parent());
        }
        if (!desc.modifiers().isEmpty())
        {
            ArrayNode modifiers = json.createArrayNode();
            desc.modifiers().forEach(modifiers::add);
            node.set("modifiers", modifiers);
        }
        ArrayNode includes = json.createArrayNode();
        desc.includes().forEach(includes::add);
        node.set("includes", includes);
        ArrayNode excludes = json.createArrayNode();
        desc.excludes().forEach(excludes::add);
        node.set("excludes", excludes);
        node.set("interfaces", serializeInterfaces(desc.interfaces(), json));
        node.set("connectors", serializeConnectors(desc.connectors(), json));
        ArrayNode nested = json.createArrayNode();
        desc.nested().forEach(nested::add);
        node.set("nested", nested);
        return node;
    }

    /**
     * Each interface carries only its name and its own include and exclude patterns; unlike a
     * connector it has no reachable list.
     */
    private static ArrayNode serializeInterfaces(final List<InterfaceDescription> interfaces, final ObjectMapper json)
    {
        ArrayNode array = json.createArrayNode();
        for (InterfaceDescription iface : interfaces)
        {
            ObjectNode node = json.createObjectNode();
            node.put("name", iface.name());
            ArrayNode inc = json.createArrayNode();
            iface.includes().forEach(inc::add);
            node.set("includes", inc);
            ArrayNode exc = json.createArrayNode();
            iface.excludes().forEach(exc::add);
            node.set("excludes", exc);
            array.add(node);
        }
        return array;
    }

    private static ArrayNode serializeConnectors(final List<ConnectorDescription> connectors, final ObjectMapper json)
    {
        ArrayNode array = json.createArrayNode();
        for (ConnectorDescription conn : connectors)
        {
            ObjectNode node = json.createObjectNode();
            node.put("name", conn.name());
            ArrayNode inc = json.createArrayNode();
            conn.includes().forEach(inc::add);
            node.set("includes", inc);
            ArrayNode exc = json.createArrayNode();
            conn.excludes().forEach(exc::add);
            node.set("excludes", exc);
            // reachableInterfaces is copied in the order the service supplies it. According to the
            // description, it already includes interfaces reached through inherited connectors.
            ArrayNode reachable = json.createArrayNode();
            conn.reachableInterfaces().forEach(reachable::add);
            node.set("reachableInterfaces", reachable);
            array.add(node);
        }
        return array;
    }
}
