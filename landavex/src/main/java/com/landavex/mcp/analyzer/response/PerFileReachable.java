package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Per-file reachability entry: status, matched artifact name, and connectors.
 */
public record PerFileReachable(String file, ReachableStatus status, String artifactName, List<String> connectors) {}
