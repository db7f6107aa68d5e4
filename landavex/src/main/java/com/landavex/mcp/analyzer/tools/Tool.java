package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * This is the contract for one MCP tool. The hint methods default to the most conservative answer,
 * so a tool must override them to claim more.
 */
public interface Tool
{
    String name();

    String description();

    /**
     * Whether this tool is allowed to run before a project is configured (i.e. in bootstrap mode). Defaults to
     * {@code false}.
     */
    default boolean worksUnconfigured()
    {
        return false;
    }

    /**
     * MCP {@code readOnlyHint}: the tool never modifies state or any artifact outside of what it returns (e.g. it does
     * not write files). Defaults to {@code false} — the conservative assumption.
     */
    default boolean readOnly()
    {
        return false;
    }

    /**
     * MCP {@code destructiveHint}: only meaningful for tools that can change something. Defaults to {@code false}.
     */
    default boolean destructive()
    {
        return false;
    }

    /**
     * MCP {@code idempotentHint}: calling the tool N times has the same effect as calling it once.
     */
    default boolean idempotent()
    {
        return false;
    }

    /**
     * A tool without arguments still returns an object schema, with an empty 'properties' object.
     */
    JsonNode inputSchema(final ObjectMapper json);

    /**
     * The JSON Schema describing the tool's {@code structuredContent} reply, or {@code null} when the tool declares
     * none.
     */
    default JsonNode outputSchema(final ObjectMapper json)
    {
        return null;
    }

    /**
     * Bad arguments are reported by throwing IllegalArgumentException, as
     * SuggestRelocationsTool.parseMax does.
     */
    JsonNode call(final JsonNode arguments, final ObjectMapper json);
}
