package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * One connector of an artifact with its pattern sets and reachable interfaces.
 */
public record ConnectorDescription(String name, List<String> includes, List<String> excludes, List<String> reachableInterfaces) {}
