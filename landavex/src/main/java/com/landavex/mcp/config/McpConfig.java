package com.landavex.mcp.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * The content of {@code architecture-mcp.json} as written. Keys read by others only, such as the
 * {@code moduleFilter} that generate_config writes, are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record McpConfig(String language, JsonNode project, List<String> arcFiles, CyclesConfig cycles) {}
