package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * One entry of an artifact enumeration: a file and the artifact names declared in
 * it.
 */
public record PerFileArtifactList(String file, List<String> artifacts) {}
