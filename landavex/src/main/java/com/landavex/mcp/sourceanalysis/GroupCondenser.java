package com.landavex.mcp.sourceanalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Condenses a class-level {@link WeightedDigraph} by a partition of its nodes into the group-level
 * quotient graph — one condensed edge per ordered pair of distinct groups, weighted by the total
 * weight of the class-level edges it stands for. Intra-group edges vanish.
 *
 * <p>A group-level cut expands through {@link Condensed#expand} to the class-level edges it
 * stands for.
 */
public final class GroupCondenser
{

    /**
     * A condensation together with its maps back to the class level.
     *
     * @param graph the quotient graph over the groups
     * @param members the class-level edges each quotient edge aggregates; their weights sum to the
     *            quotient edge's weight
     * @param nodesByGroup the member nodes of each group — the node set for {@link #intraGroup}
     */
    public record Condensed(WeightedDigraph graph,
            Map<WeightedDigraph.Edge, List<WeightedDigraph.Edge>> members,
            Map<String, List<String>> nodesByGroup)
    {
        /**
         * Expands group-level cuts to the class-level edges they stand for. Unknown edges expand
         * to nothing.
         */
        public List<WeightedDigraph.Edge> expand(Collection<WeightedDigraph.Edge> groupEdges)
        {
            // Edges are expanded in the order given, and duplicates in groupEdges expand twice, so
            // the result can repeat class-level edges.
            List<WeightedDigraph.Edge> expanded = new ArrayList<>();
            for (WeightedDigraph.Edge groupEdge : groupEdges)
            {
                expanded.addAll(members.getOrDefault(groupEdge, List.of()));
            }
            return expanded;
        }

        /** The member nodes of {@code group}, or the empty list. */
        public List<String> membersOf(String group)
        {
            return nodesByGroup.getOrDefault(group, List.of());
        }

        /**
         * The group's intra-group relation: the subgraph of {@code source} induced on its members.
         */
        public WeightedDigraph intraGroup(WeightedDigraph source, String group)
        {
            // A fresh set is built from the member list so inducedOn gets a Set; an unknown group
            // yields the empty node set.
            return source.inducedOn(new HashSet<>(membersOf(group)));
        }
    }

    private GroupCondenser()
    {
        // utility
    }

    /**
     * Condenses the graph by the given node-to-group mapping; self-pairs drop. A quotient edge is a
     * violation exactly when all its member edges are.
     */
    public static Condensed condense(WeightedDigraph graph, Function<String, Object> groupOf)
    {
        Objects.requireNonNull(groupOf, "groupOf");
        Map<String, List<String>> nodesByGroup = new LinkedHashMap<>();
        Map<String, String> groupOfNode = new LinkedHashMap<>();
        for (String node : graph.nodes())
        {
            // String.valueOf turns a null group into the group "null", so nodes the mapping leaves
            // unassigned still form one shared group.
            String group = String.valueOf(groupOf.apply(node));
            groupOfNode.put(node, group);
            nodesByGroup.computeIfAbsent(group, k -> new ArrayList<>())
                    .add(node);
        }
        // A two-element List serves as the pair key because List.of compares by contents; (A,B)
        // and (B,A) stay distinct directed pairs.
        Map<List<String>, List<WeightedDigraph.Edge>> membersByPair = new LinkedHashMap<>();
        for (WeightedDigraph.Edge edge : graph.edges())
        {
            // Both endpoints are looked up in the node map, so an edge endpoint that is not among
            // graph.nodes() maps to null, and two such endpoints count as the same group and drop.
            String from = groupOfNode.get(edge.from());
            String to = groupOfNode.get(edge.to());
            if (Objects.equals(from, to))
            {
                continue;
            }
            membersByPair.computeIfAbsent(List.of(from, to), k -> new ArrayList<>())
                    .add(edge);
        }
        List<WeightedDigraph.Edge> groupEdges = new ArrayList<>();
        Map<WeightedDigraph.Edge, List<WeightedDigraph.Edge>> members = new LinkedHashMap<>();
        for (Map.Entry<List<String>, List<WeightedDigraph.Edge>> entry : membersByPair.entrySet())
        {
            // The copy is immutable, so the lists exposed through Condensed.members cannot be
            // changed by callers.
            List<WeightedDigraph.Edge> memberEdges = List.copyOf(entry.getValue());
            int weight = 0;
            boolean allViolations = true;
            for (WeightedDigraph.Edge member : memberEdges)
            {
                // Int sum of member weights; for example members weighing 2, 3 and 5 give a
                // quotient edge of weight 10. A very large total can overflow.
                weight += member.weight();
                // One non-violation member clears the flag; it stays true only when every member
                // is a violation.
                allViolations &= member.violation();
            }
            WeightedDigraph.Edge groupEdge = new WeightedDigraph.Edge(entry.getKey()
                    .get(0), entry.getKey()
                            .get(1), weight, allViolations);
            groupEdges.add(groupEdge);
            members.put(groupEdge, memberEdges);
        }
        // Every group becomes a node, so groups with no cross-group edges still appear in the
        // quotient.
        WeightedDigraph quotient = new WeightedDigraph(nodesByGroup.keySet(), groupEdges);
        // Map.copyOf does not keep insertion order; the ordering built with LinkedHashMap survives
        // only in the quotient's node and edge lists.
        return new Condensed(quotient, Map.copyOf(members), Map.copyOf(nodesByGroup));
    }

    /**
     * The groups whose internal relation still contains a cycle of two or more nodes after the
     * given cuts apply. The first multi-node component settles each group.
     */
    public static Set<String> groupsWithInternalCycle(WeightedDigraph source, Condensed condensed,
            Collection<WeightedDigraph.Edge> cuts, CycleBreaker breaker)
    {
        // The cuts are removed before the induced subgraphs are taken, so only cycles that survive
        // every cut count.
        WeightedDigraph remaining = source.without(cuts);
        Set<String> tangled = new HashSet<>();
        for (String group : condensed.nodesByGroup()
                .keySet())
        {
            WeightedDigraph inside = condensed.intraGroup(remaining, group);
            for (List<String> component : breaker.stronglyConnectedComponents(inside))
            {
                if (component.size() >= 2)
                {
                    tangled.add(group);
                    // One component of two or more nodes settles the group, so the remaining
                    // components are not checked.
                    break;
                }
            }
        }
        return tangled;
    }
}
