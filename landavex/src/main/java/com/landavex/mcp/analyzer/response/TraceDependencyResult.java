package com.landavex.mcp.analyzer.response;

import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;

/**
 * Dependency path between two components, as the nodes walked and the connecting
 * edges per hop. {@code found} is false when no path exists; {@code length} is the
 * number of hops.
 */
public record TraceDependencyResult(String from, String to, boolean found, int length, List<String> nodes, List<Hop> hops) {
    /** One dependency hop: the two endpoints and the model edges connecting them. */
    public record Hop(String from, String to, List<Model.Edge> edges) {
    }
}
