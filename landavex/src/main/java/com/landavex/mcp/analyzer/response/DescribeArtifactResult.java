package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result of an artifact description: one entry per file that declares the
 * artifact.
 */
public record DescribeArtifactResult(String artifact, List<PerFileArtifactDescription> perFile) {}
