package com.landavex.mcp.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.util.List;

/**
 * Post-validation view of {@code architecture-mcp.json}: paths resolved, the default language
 * applied, and the language-specific project descriptor passed through as read.
 */
public record ValidatedConfig(
        Path projectRoot,
        Path configDir,
        String language,
        List<Path> arcFiles,
        JsonNode projectConfig,
        CyclesConfig cycles
) {}
