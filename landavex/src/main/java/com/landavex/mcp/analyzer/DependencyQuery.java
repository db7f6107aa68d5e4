package com.landavex.mcp.analyzer;

import com.landavex.mcp.analyzer.model.DependencyDirection;
import com.landavex.mcp.analyzer.response.QueryDependenciesResult;
import com.landavex.mcp.analyzer.response.TraceDependencyResult;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reachability and path queries over the built {@link Model} dependency graph.
 *
 * <p>The model graph is <b>component-level</b>: nodes are component ids, edges carry a
 * {@code kind}. Fully-qualified type names are resolved to component ids, and
 * {@code External/*} nodes are excluded from outgoing results unless requested.
 */
public final class DependencyQuery
{
    private final Model m_model;
    private final Set<String> m_allNodes = new HashSet<>();
    private final Map<String, List<Model.Edge>> m_outgoing = new HashMap<>();
    private final Map<String, List<Model.Edge>> m_incoming = new HashMap<>();
    private final Map<String, List<String>> m_fqnToComponents = new HashMap<>();
    private final Set<String> m_ambiguousIds = new HashSet<>();

    /** Builds the adjacency index over the model graph. */
    public DependencyQuery(Model model)
    {
        m_model = model;
        for (var c : model.components())
        {
            m_allNodes.add(c.componentId());
            for (var fqn : c.contains())
            {
                // One FQN can be claimed by several components; all owners are kept so resolve can
                // reject the ambiguity and completeness can flag it.
                m_fqnToComponents.computeIfAbsent(fqn, k -> new ArrayList<>()).add(c.componentId());
            }
        }
        for (var a : model.ambiguousComponents())
        {
            m_ambiguousIds.add(a.componentId());
        }
        for (var e : model.edges())
        {
            // Edge endpoints are registered as nodes too, so components that appear only in edges
            // (such as External ones) still resolve by id.
            m_allNodes.add(e.from());
            m_allNodes.add(e.to());
            m_outgoing.computeIfAbsent(e.from(), k -> new ArrayList<>()).add(e);
            m_incoming.computeIfAbsent(e.to(), k -> new ArrayList<>()).add(e);
        }
    }

    private static boolean isExternal(String componentId)
    {
        return componentId.startsWith("External/");
    }

    /**
     * Resolves an input (either a componentId or an FQN inside a component's {@code contains})
     * to a componentId, throwing {@link IllegalArgumentException} on unknown or ambiguous input.
     */
    public String resolve(String componentOrFqn)
    {
        // An exact component id wins over an FQN lookup, so an id that also happens to be a type
        // name never triggers the ambiguity error.
        if (m_allNodes.contains(componentOrFqn))
        {
            return componentOrFqn;
        }
        var byFqn = m_fqnToComponents.get(componentOrFqn);
        if (byFqn != null && !byFqn.isEmpty())
        {
            if (byFqn.size() > 1)
            {
                throw new IllegalArgumentException(
                        "The FQN '" + componentOrFqn + "' is declared by " + byFqn.size()
                        + " components " + byFqn.stream().sorted().toList()
                        + "; pass the exact componentId to disambiguate.");
            }
            return byFqn.get(0);
        }
        throw new IllegalArgumentException(
                "No component or type found for '" + componentOrFqn
                        + "'. Pass a componentId ('<module>/<path>') or a fully-qualified type name.");
    }

    /** Neighbours of one component in {@code direction}, optionally transitive, filtered and capped. */
    public QueryDependenciesResult query(
            String componentOrFqn, DependencyDirection direction, boolean transitive,
            Set<String> kinds, boolean includeExternal, int maxResults)
    {
        var component = resolve(componentOrFqn);
        var adjacency = direction == DependencyDirection.OUTGOING ? m_outgoing : m_incoming;
        var results = transitive
                ? walk(component, adjacency, direction, kinds, includeExternal, maxResults)
                : directNeighbors(component, adjacency, direction, kinds, includeExternal);
        // Truncation is a transitive-walk concept only — a direct listing is never "cut off".
        var truncated = transitive && results.size() >= maxResults;
        return new QueryDependenciesResult(
                component, direction == DependencyDirection.OUTGOING ? "outgoing" : "incoming",
                transitive ? "transitive" : "direct",
                results.size(), truncated, results, completeness(component));
    }

    /** Shortest dependency chain from one component to another (BFS on the component-level graph). */
    public TraceDependencyResult trace(
            String fromOrFqn, String toOrFqn, Set<String> kinds, int maxDepth)
    {
        var from = resolve(fromOrFqn);
        var to = resolve(toOrFqn);
        if (from.equals(to))
        {
            // A component traces to itself as a zero-hop path containing only itself.
            return new TraceDependencyResult(from, to, true, 0, List.of(from), List.of());
        }
        var nodes = shortestPath(from, to, kinds, maxDepth);
        if (nodes == null)
        {
            return new TraceDependencyResult(from, to, false, 0, List.of(), List.of());
        }
        var hops = new ArrayList<TraceDependencyResult.Hop>();
        for (var i = 0; i + 1 < nodes.size(); i++)
        {
            var u = nodes.get(i);
            var v = nodes.get(i + 1);
            hops.add(new TraceDependencyResult.Hop(u, v, edgesBetween(u, v, kinds)));
        }
        return new TraceDependencyResult(from, to, true, hops.size(), nodes, hops);
    }

    /** BFS shortest path from {@code from} to {@code to} over outgoing edges; null when unreachable. */
    private List<String> shortestPath(String from, String to, Set<String> kinds, int maxDepth)
    {
        var parent = new HashMap<String, String>();
        var depth = new HashMap<String, Integer>();
        var queue = new ArrayDeque<String>();
        parent.put(from, null);    // null = start of the path
        depth.put(from, 0);
        queue.add(from);
        while (!queue.isEmpty())
        {
            var current = queue.poll();
            // Nodes at maxDepth are dequeued but not expanded, so a path longer than maxDepth hops
            // is never found. With maxDepth 2, from A->B->C succeeds but A->B->C->D returns null.
            if (depth.get(current) >= maxDepth)
            {
                continue;          // do not expand beyond the step budget
            }
            for (var edge : m_outgoing.getOrDefault(current, List.of()))
            {
                // External nodes are not filtered here, unlike the neighbour queries, so a path
                // may pass through them.
                if (!matchesKind(edge, kinds) || parent.containsKey(edge.to()))
                {
                    continue;      // wrong kind, or already reached (BFS keeps the first = shortest)
                }
                parent.put(edge.to(), current);
                depth.put(edge.to(), depth.get(current) + 1);
                // Checking the target when it is enqueued rather than dequeued still yields a
                // shortest path, because BFS discovers every node first at its minimum depth.
                if (edge.to().equals(to))
                {
                    return reconstruct(parent, to);
                }
                queue.add(edge.to());
            }
        }
        return null;
    }

    /** Walks the {@code parent} pointers back from {@code to} to the source, then reverses. */
    private static List<String> reconstruct(Map<String, String> parent, String to)
    {
        var path = new ArrayList<String>();
        // Terminates at the start node because its parent is stored as null.
        for (var node = to; node != null; node = parent.get(node))
        {
            path.add(node);
        }
        Collections.reverse(path);
        return path;
    }

    /** All {@code u -> v} edges of an allowed kind (a pair may carry several). */
    private List<Model.Edge> edgesBetween(String u, String v, Set<String> kinds)
    {
        var edges = new ArrayList<Model.Edge>();
        for (var edge : m_outgoing.getOrDefault(u, List.of()))
        {
            if (edge.to().equals(v) && matchesKind(edge, kinds))
            {
                edges.add(edge);
            }
        }
        return edges;
    }

    /** The neighbour on the far side of an edge, relative to the traversal direction. */
    private static String otherEnd(Model.Edge edge, DependencyDirection direction)
    {
        return direction == DependencyDirection.OUTGOING ? edge.to() : edge.from();
    }

    private static boolean matchesKind(Model.Edge edge, Set<String> kinds)
    {
        // An empty kind set means every kind is allowed.
        return kinds.isEmpty() || kinds.contains(edge.kind());
    }

    /** External components are hidden from OUTGOING results unless {@code includeExternal} is set. */
    private boolean excluded(String neighbor, DependencyDirection direction, boolean includeExternal)
    {
        // Incoming traversal never hides External nodes.
        return direction == DependencyDirection.OUTGOING && !includeExternal && isExternal(neighbor);
    }

    private List<QueryDependenciesResult.Neighbor> directNeighbors(
            String component, Map<String, List<Model.Edge>> adjacency, DependencyDirection direction,
            Set<String> kinds, boolean includeExternal)
    {
        // TreeMap sorts neighbours by id and groups parallel edges of different kinds under one
        // neighbour.
        var byNeighbor = new TreeMap<String, List<Model.Edge>>();
        for (var edge : adjacency.getOrDefault(component, List.of()))
        {
            if (!matchesKind(edge, kinds))
            {
                continue;
            }
            var neighbor = otherEnd(edge, direction);
            if (excluded(neighbor, direction, includeExternal))
            {
                continue;
            }
            byNeighbor.computeIfAbsent(neighbor, k -> new ArrayList<>()).add(edge);
        }
        var neighbors = new ArrayList<QueryDependenciesResult.Neighbor>();
        byNeighbor.forEach((id, edges) ->
                neighbors.add(new QueryDependenciesResult.Neighbor(id, isExternal(id), edges, null)));
        return neighbors;
    }

    /** BFS out to a maximum reach, recording the shortest-path hop count for each component reached. */
    private List<QueryDependenciesResult.Neighbor> walk(
            String start, Map<String, List<Model.Edge>> adjacency, DependencyDirection direction,
            Set<String> kinds, boolean includeExternal, int maxResults)
    {
        // LinkedHashMap keeps BFS insertion order on top of the first-visit (shortest) hop count.
        var hops = new LinkedHashMap<String, Integer>();
        var queue = new ArrayDeque<String>();
        hops.put(start, 0);
        queue.add(start);
        // The start node sits in hops with distance 0, so size minus one is the number of
        // neighbours found so far.
        while (!queue.isEmpty() && hops.size() - 1 < maxResults)
        {
            var current = queue.poll();
            var distance = hops.get(current);
            for (var edge : adjacency.getOrDefault(current, List.of()))
            {
                if (!matchesKind(edge, kinds))
                {
                    continue;
                }
                var neighbor = otherEnd(edge, direction);
                if (excluded(neighbor, direction, includeExternal) || hops.containsKey(neighbor))
                {
                    continue;
                }
                hops.put(neighbor, distance + 1);
                queue.add(neighbor);
                // Stopping mid-level can omit same-distance nodes whose ids sort earlier, so a
                // truncated result is a BFS prefix, not the alphabetically first nodes.
                if (hops.size() - 1 >= maxResults)
                {
                    break; // the configured reach is saturated mid-level — stop expanding
                }
            }
        }
        var neighbors = new ArrayList<QueryDependenciesResult.Neighbor>();
        hops.forEach((id, distance) ->
        {
            if (!id.equals(start))
            {
                // Transitive results carry no edges, only hop distance; direct results carry edges
                // and a null hop count.
                neighbors.add(new QueryDependenciesResult.Neighbor(id, isExternal(id), List.of(), distance));
            }
        });
        // Final order is distance then id, replacing the BFS insertion order.
        neighbors.sort(Comparator.comparingInt((QueryDependenciesResult.Neighbor n) -> n.hops())
                .thenComparing(QueryDependenciesResult.Neighbor::componentId));
        return neighbors;
    }

    private QueryDependenciesResult.Completeness completeness(String component)
    {
        var unresolvedFrom = 0;
        // Counts unresolved references originating from this component; any such reference marks
        // the result incomplete.
        for (var u : m_model.unresolved())
        {
            if (u.from().equals(component))
            {
                unresolvedFrom++;
            }
        }
        var ambiguous = m_ambiguousIds.contains(component);
        var duplicateFqn = declaresDuplicateFqn(component);
        var complete = unresolvedFrom == 0 && !ambiguous && !duplicateFqn;
        return new QueryDependenciesResult.Completeness(
                complete, unresolvedFrom, ambiguous, duplicateFqn);
    }

    private boolean declaresDuplicateFqn(String component)
    {
        // Scans every FQN entry on each call, so cost grows with the number of distinct FQNs in
        // the model.
        for (var entry : m_fqnToComponents.entrySet())
        {
            var owners = entry.getValue();
            if (owners.size() > 1 && owners.contains(component))
            {
                return true;
            }
        }
        return false;
    }

}
