package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result of a component query: the component id and one location entry per file.
 */
public record ComponentLocationResult(String componentId, List<PerFileComponentLocation> perFile) {}
