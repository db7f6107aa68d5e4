package com.landavex.mcp.arcengine.result;

import java.util.List;

/**
 * The answer to a dependency question.
 *
 * @param legal whether the dependency is legal
 * @param from the resolved source endpoint
 * @param to the resolved target endpoint
 * @param checked one verdict per architecture file the dependency was checked against
 */
public record DependencyCheckResult(boolean legal, ResolvedEndpoint from, ResolvedEndpoint to, List<PerFileVerdict> checked) {}
