package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result of artifact enumeration: one entry per file.
 */
public record ListArtifactsResult(List<PerFileArtifactList> perFile) {}
