/*
 * Holds a directed graph as a deduplicated node list, an immutable edge list and an index from
 * each source name to its outgoing edges, all built once in the constructor. The three
 * derived-graph methods filter nodes or edges and pass the result back through that constructor,
 * so each copy rebuilds its own index.
 */
package com.landavex.mcp.sourceanalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A weighted directed graph: nodes plus weighted edges, each edge optionally marked as a
 * violation.
 */
public final class WeightedDigraph {
    public record Edge(String from, String to, int weight, boolean violation) {}

    private final List<String> m_nodes;
    private final List<Edge> m_edges;
    private final Map<String, List<Edge>> m_outgoing;

    public WeightedDigraph(final Collection<String> nodes, final Collection<Edge> edges) {
        // The LinkedHashSet drops repeated node names but keeps first-seen order, so [a, b, a]
        // becomes [a, b].
        m_nodes = List.copyOf(new LinkedHashSet<>(nodes));
        m_edges = List.copyOf(edges);
        m_outgoing = new HashMap<>();
        // Seeding each node with an empty list lets sinks return a list; computeIfAbsent below
        // also indexes edges whose source is not among the nodes.
        for (final String node : m_nodes)
            m_outgoing.put(node, new ArrayList<>());
        for (final Edge edge : m_edges)
            m_outgoing.computeIfAbsent(edge.from(), key -> new ArrayList<>()).add(edge);
    }

    public List<String> nodes() {
        return m_nodes;
    }

    public List<Edge> edges() {
        return m_edges;
    }

    public List<Edge> outgoing(final String node) {
        // A name with no entry gets an empty immutable list.
        return m_outgoing.getOrDefault(node, List.of());
    }

    public int size() {
        return m_nodes.size();
    }

    /** The induced subgraph over a node subset (one cycle group, for example). */
    public WeightedDigraph inducedOn(final Set<String> subset) {
        final List<String> nodes = new ArrayList<>();
        for (final String node : m_nodes)
            if (subset.contains(node))
                nodes.add(node);
        final List<Edge> edges = new ArrayList<>();
        // An edge survives only when both ends lie in the subset.
        for (final Edge edge : m_edges)
            if (subset.contains(edge.from()) && subset.contains(edge.to()))
                edges.add(edge);
        return new WeightedDigraph(nodes, edges);
    }

    /** All edges except the marked architecture violations. */
    public WeightedDigraph withoutViolations() {
        final List<Edge> edges = new ArrayList<>();
        for (final Edge edge : m_edges)
            if (!edge.violation)
                edges.add(edge);
        return new WeightedDigraph(m_nodes, edges);
    }

    /** A copy without the given edges. */
    public WeightedDigraph without(final Collection<Edge> removed) {
        // Matching uses record equality, so an edge is dropped only when all four components equal
        // one in removed, and every equal duplicate goes.
        final Set<Edge> dropped = new HashSet<>(removed);
        final List<Edge> edges = new ArrayList<>();
        for (final Edge edge : m_edges)
            if (!dropped.contains(edge))
                edges.add(edge);
        return new WeightedDigraph(m_nodes, edges);
    }
}
