package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Name-query result: the fully-qualified name, the filter name, and one entry per
 * file.
 */
public record FqnLocationResult(String fqn, String filterName, List<PerFileComponentLocation> perFile) {}
