/*
 * Returns a markdown reference bundled on the classpath as the single 'reference' string of the
 * reply. The tool takes no arguments. loadReference reads the whole resource as UTF-8 on every
 * call, with no caching. worksUnconfigured returns true.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * MCP tool {@code explain_architecture_dsl} — serves the bundled authoring reference (classpath {@code /arc-language-reference.md}).
 */
public class ExplainArchitectureDslTool implements Tool
{
    /**
     * The leading slash makes Class.getResourceAsStream resolve the path from the classpath root
     * instead of from this class's package.
     */
    private static final String RESOURCE = "/arc-language-reference.md";

    @Override
    public boolean readOnly()
    {
        return true;
    }

    @Override
    public String name()
    {
        return "explain_architecture_dsl";
    }

    @Override
    public String description()
    {
        return "Returns the complete agent reference for the .arc architecture DSL as markdown: the mental "
                + "model, the access rules, all artifact modifiers, the interface/connector system, and a "
                + "table translating spoken design intent ('layers', 'shared by everything', "
                + "'implementation detail', 'only persistence may use JDBC') into DSL constructs, plus the "
                + "authoring workflow. Call this BEFORE writing or editing any .arc file -- the DSL's "
                + "semantics are not guessable from its syntax (sibling order is meaningful, modifiers "
                + "interact with default interfaces/connectors, nested patterns only partition the parent). "
                + "Typical flow: the user describes the intended architecture in conversation, you call "
                + "this tool, translate the intent into an .arc file, add it to the 'arcFiles' array in "
                + "architecture-mcp.json, and call reload_all to compile and apply it.";
    }

    @Override
    public JsonNode inputSchema(final ObjectMapper json)
    {
        // An object schema with no properties and nothing required; call ignores any arguments
        // sent.
        ObjectNode schema = json.createObjectNode();
        schema.put("type", "object");
        schema.set("properties", json.createObjectNode());
        return schema;
    }

    @Override
    public boolean worksUnconfigured()
    {
        return true;
    }

    @Override
    public JsonNode outputSchema(final ObjectMapper json)
    {
        return JsonSchema.object(json, "The .arc language reference.")
                .requiredField("reference", "string", "the full DSL reference text")
                .build();
    }

    @Override
    public JsonNode call(final JsonNode arguments, final ObjectMapper json)
    {
        // The reference is read afresh on each call, so a missing or unreadable resource surfaces
        // as an exception from call, not when the tool is constructed.
        ObjectNode root = json.createObjectNode();
        root.put("reference", loadReference());
        return root;
    }

    private static String loadReference()
    {
        // try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream in = ExplainArchitectureDslTool.class.getResourceAsStream(RESOURCE))
        {
            // getResourceAsStream returns null rather than throwing when the resource is absent,
            // so the check turns that case into an IllegalStateException that names the path.
            if (in == null)
            {
                throw new IllegalStateException("Missing classpath resource " + RESOURCE);
            }
            // readAllBytes loads the whole document into memory before it is decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // Wrapping the checked IOException lets loadReference and call stay free of a throws
            // clause.
            throw new UncheckedIOException("Failed to read " + RESOURCE, e);
        }
    }
}
