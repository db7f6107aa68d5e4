package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * One interface of an artifact with its pattern sets.
 */
public record InterfaceDescription(String name, List<String> includes, List<String> excludes) {}
