package com.landavex.mcp.analyzer.response;

import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;

/**
 * The truncated flag and the completeness record tell callers whether the results list can be
 * taken as the full neighbor set.
 */
public record QueryDependenciesResult(String component, String direction, String depth, int count, boolean truncated, List<Neighbor> results, Completeness completeness) {

    /**
     * A neighbor in the result; {@code hops} is the distance to it, or null.
     */
    public record Neighbor(String componentId, boolean external, List<Model.Edge> edges, Integer hops) {}

    /**
     * Whether the underlying model resolved the query fully: the number of relations
     * dropped for an unresolved source, and whether an ambiguous component or
     * duplicate FQN is involved.
     */
    public record Completeness(boolean complete, int unresolvedFromComponent, boolean ambiguousComponent, boolean duplicateFqn) {}
}
