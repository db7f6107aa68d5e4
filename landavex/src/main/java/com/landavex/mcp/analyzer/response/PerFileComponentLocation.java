package com.landavex.mcp.analyzer.response;

/**
 * Per-file entry of a component query: the status, the matched artifact name and
 * its description.
 */
public record PerFileComponentLocation(String file, ComponentLocationStatus status, String artifactName, PerFileArtifactDescription description) {}
