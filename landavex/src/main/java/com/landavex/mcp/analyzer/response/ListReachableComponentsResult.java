package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result set for list_reachable_components.
 *
 * <p>{@code from} is the seed the query started from.
 *
 * <p>{@code perFile} carries the reachability per file.
 *
 * <p>{@code reachable} is the flat view of the reachable component ids.
 */
public record ListReachableComponentsResult(String from, List<PerFileReachable> perFile, List<String> reachable) {}
