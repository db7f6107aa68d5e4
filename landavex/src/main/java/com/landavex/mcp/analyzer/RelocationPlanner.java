/*
 * Builds a weighted component graph from a source model and asks the relocation advisor which
 * components to move between packages to break package cycles. Moves that leave their module,
 * overwrite a component or make a permitted dependency forbidden are refused. The constructor does
 * all graph work once: it records deduplicated outgoing and incoming neighbour lists for the
 * legality checks and sums call sites per pair into edge weights. plan runs the advisor on that
 * graph with the package function and the constraint, while advise turns its output into result
 * records and tallies refusals under five fixed reasons.
 */
package com.landavex.mcp.analyzer;

import com.landavex.mcp.analyzer.response.RelocationAdviceResult;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;
import com.landavex.mcp.sourceanalysis.RelocationAdvisor;
import com.landavex.mcp.sourceanalysis.WeightedDigraph;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Arc-legality-gated relocation advice over the resolved source graph. Package cycles
 *  the caller excuses are passed through to the advisor. */
public final class RelocationPlanner
{
    /** Restricted access to the loaded architecture: only component ids cross this
     *  boundary. */
    public interface IDependencyLegality
    {
        /**
         * Answers whether a dependency between two component ids is permitted; the planner caches
         * each answer, so a repeated pair is asked only once.
         */
        boolean isLegal(String from, String to);
    }

    private final Model m_model;
    private final IDependencyLegality m_legality;
    private final List<List<String>> m_excusedPackageCycles;
    /**
     * Ids of every model component: edges whose source is not here are dropped, and a relocation
     * target already here counts as an overwrite.
     */
    private final Set<String> m_componentIds;

    /**
     * Each distinct target once per source, including targets that are not model components, so
     * the constraint also checks dependencies that leave the model.
     */
    private final Map<String, List<String>> m_outgoing = new LinkedHashMap<>();
    /**
     * Filled only when the target is a model component; the source always is one because of the
     * constructor's filter.
     */
    private final Map<String, List<String>> m_incoming = new LinkedHashMap<>();
    /**
     * Keyed by the two ids joined with a space and filled lazily by isLegal, so it lives as long
     * as the planner and is shared by every constraint call.
     */
    private final Map<String, Boolean> m_legalityCache = new java.util.HashMap<>();
    private final WeightedDigraph m_graph;

    public RelocationPlanner(Model model, IDependencyLegality legality)
    {
        // Delegates with no excused package cycles.
        this(model, legality, List.of());
    }

    /** @param excusedPackageCycles package cycles the caller excuses */
    public RelocationPlanner(Model model, IDependencyLegality legality,
                             List<List<String>> excusedPackageCycles)
    {
        m_model = model;
        m_legality = legality;
        m_excusedPackageCycles = excusedPackageCycles;
        m_componentIds = new HashSet<>();
        for (Model.Component c : model.components())
        {
            m_componentIds.add(c.componentId());
        }
        // one edge per (from, to) pair — repeated pairs show up only as call-site weight
        Map<String, int[]> sitesByPair = new LinkedHashMap<>();
        Map<String, String[]> endpointsByPair = new LinkedHashMap<>();
        // Guards the neighbour lists on its own, because sitesByPair only ever holds pairs whose
        // target is a model component.
        Set<String> seenPairs = new HashSet<>();
        for (Model.Edge edge : model.edges())
        {
            // Self-dependencies and edges starting outside the model are skipped entirely, both
            // for the neighbour lists and for the graph.
            if (edge.from().equals(edge.to()) || !m_componentIds.contains(edge.from()))
            {
                continue;
            }
            String pair = edge.from() + " " + edge.to();
            if (seenPairs.add(pair))
            {
                m_outgoing.computeIfAbsent(edge.from(), key -> new ArrayList<>()).add(edge.to());
                if (m_componentIds.contains(edge.to()))
                {
                    m_incoming.computeIfAbsent(edge.to(), key -> new ArrayList<>()).add(edge.from());
                }
            }
            // External targets stop here: they stay in the outgoing lists but never become
            // weighted edges.
            if (!m_componentIds.contains(edge.to()))
            {
                continue;
            }
            // putIfAbsent returns null on the first sighting of a pair; later edges add their
            // sites, so edges A to B with 3 and 2 sites give a weight of 5.
            if (sitesByPair.putIfAbsent(pair, new int[]{edge.sites().size()}) != null)
            {
                sitesByPair.get(pair)[0] += edge.sites().size();
            }
            else
            {
                endpointsByPair.put(pair, new String[]{edge.from(), edge.to()});
            }
        }
        List<WeightedDigraph.Edge> edges = new ArrayList<>(sitesByPair.size());
        sitesByPair.forEach((pair, sites) ->
        {
            String[] endpoints = endpointsByPair.get(pair);
            // An edge with zero recorded sites still weighs 1, since Math.max(1, 0) is 1.
            edges.add(new WeightedDigraph.Edge(endpoints[0], endpoints[1], Math.max(1, sites[0]), false));
        });
        // Every component id is a node, including components with no edges.
        m_graph = new WeightedDigraph(m_componentIds, edges);
    }

    public WeightedDigraph graph()
    {
        return m_graph;
    }

    public RelocationAdvisor.Advice plan(int maxRelocations)
    {
        // A fresh advisor and a fresh constraint are made on each call, but the constraint still
        // reads and fills the shared legality cache.
        return new RelocationAdvisor().advise(m_graph, CycleAnalyzer::packageOf, constraint(),
                maxRelocations, m_excusedPackageCycles);
    }

    /** The advisor output plus module names and refusal totals grouped by reason. */
    public RelocationAdviceResult advise(int maxRelocations)
    {
        RelocationAdvisor.Advice advice = plan(maxRelocations);
        List<RelocationAdviceResult.CycleAdvice> cycles = new ArrayList<>();
        for (RelocationAdvisor.GroupAdvice group : advice.groups())
        {
            List<RelocationAdviceResult.Relocation> moves = new ArrayList<>();
            for (RelocationAdvisor.Relocation m : group.relocations())
            {
                moves.add(new RelocationAdviceResult.Relocation(m.node(), m.fromGroup(), m.toGroup(),
                        m.cyclicityBefore(), m.cyclicityAfter(), m.dissolvedGroups(), m.dependents()));
            }
            // Stays null unless the advisor reports that a component cycle spans two packages;
            // then the message says to cut rather than relocate.
            RelocationAdviceResult.Weld weld = null;
            if (group.weld() != null)
            {
                weld = new RelocationAdviceResult.Weld(group.weld().sampleNode(),
                        group.weld().componentCycleSize(), List.of(group.weld().fromGroup(), group.weld().toGroup()),
                        "a component cycle of " + group.weld().componentCycleSize()
                                + " components spans " + group.weld().fromGroup() + " and "
                                + group.weld().toGroup() + ", so no relocation can separate these packages — cut instead");
            }
            // The module is taken from the group's first package only.
            cycles.add(new RelocationAdviceResult.CycleAdvice(moduleOfPackages(group.packages()),
                    group.verdict().name(), group.packages(), group.cyclicityBefore(),
                    group.cyclicityAfter(), moves, weld));
        }
        return new RelocationAdviceResult(advice.cyclicityBefore(), advice.cyclicityAfter(), true,
                advice.exhausted(), advice.candidatesEvaluated(), cycles, refusals(advice.skipped()));
    }

    /** Skipped relocations grouped into fixed refusal reasons with counts. */
    private static List<RelocationAdviceResult.Refusal> refusals(List<RelocationAdvisor.Skipped> skipped)
    {
        // All five reasons are seeded with zero in this order, so each one appears in the result
        // even when nothing was refused for it.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String reason : List.of("would create or enlarge a package cycle elsewhere",
                "would overwrite an existing file", "would empty its source package",
                "would violate the architecture", "cross-module move"))
        {
            counts.put(reason, 0);
        }
        for (RelocationAdvisor.Skipped s : skipped)
        {
            // classify always returns one of the seeded reasons, so merge only increments existing
            // counts.
            counts.merge(classify(s.reason()), 1, Integer::sum);
        }
        List<RelocationAdviceResult.Refusal> out = new ArrayList<>();
        counts.forEach((reason, count) -> out.add(new RelocationAdviceResult.Refusal(reason, count)));
        // List.sort is stable, so reasons with equal counts keep the seeded order; with no skips
        // the list is the five reasons in that order, each with 0.
        out.sort(java.util.Comparator.comparingInt(RelocationAdviceResult.Refusal::count).reversed());
        return out;
    }

    /**
     * The first matching substring wins and anything unmatched falls under architecture; for
     * example "would overwrite the existing component x/Y" maps to the overwrite reason.
     */
    private static String classify(String reason)
    {
        if (reason.contains("package cycle"))
        {
            return "would create or enlarge a package cycle elsewhere";
        }
        if (reason.contains("overwrite"))
        {
            return "would overwrite an existing file";
        }
        if (reason.contains("empty"))
        {
            return "would empty its source package";
        }
        if (reason.contains("cross-module"))
        {
            return "cross-module move";
        }
        return "would violate the architecture";
    }

    private static String moduleOfPackages(List<String> packages)
    {
        // An empty package list yields an empty module name.
        return packages.isEmpty() ? "" : module(packages.getFirst());
    }

    /** Relocating must stay inside its source module, must not overwrite an existing
     *  component and must not make a legal incoming or outgoing dependency illegal. */
    RelocationAdvisor.IConstraint constraint()
    {
        // The lambda returns null to allow the move and a reason text to refuse it; checks run in
        // order, so the first failing rule decides the reason.
        return (node, targetPackage) ->
        {
            // For node "core/a/B" and target "core/x" both modules are "core", so the move passes
            // this check.
            if (!module(node).equals(module(targetPackage)))
            {
                return "cross-module move: " + module(node) + " -> " + module(targetPackage);
            }
            // Continuing the example, the relocated id is "core/x/B".
            String relocated = targetPackage + "/" + simpleName(node);
            if (m_componentIds.contains(relocated))
            {
                return "would overwrite the existing component " + relocated;
            }
            // outgoing: only dependencies the arcs currently permit must stay permitted
            for (String to : m_outgoing.getOrDefault(node, List.of()))
            {
                // A dependency that is already illegal does not block the move; only a legal one
                // that would turn illegal does.
                if (isLegal(node, to) && !isLegal(relocated, to))
                {
                    return "would violate the architecture: " + relocated + " -> " + to;
                }
            }
            // incoming: legal inflows must remain legal
            for (String from : m_incoming.getOrDefault(node, List.of()))
            {
                if (isLegal(from, node) && !isLegal(from, relocated))
                {
                    return "would violate the architecture: " + from + " -> " + relocated;
                }
            }
            return null;
        };
    }

    private boolean isLegal(String from, String to)
    {
        // The boxed result of a boolean call is never null, so computeIfAbsent always stores it
        // and each key calls the legality check once.
        return m_legalityCache.computeIfAbsent(from + " " + to, key -> m_legality.isLegal(from, to));
    }

    private static String module(String id)
    {
        int slash = id.indexOf('/');
        // An id without a slash is its own module.
        return slash < 0 ? id : id.substring(0, slash);
    }

    private static String simpleName(String componentId)
    {
        int slash = componentId.lastIndexOf('/');
        // Text after the last slash, or the whole id when it has no slash.
        return slash < 0 ? componentId : componentId.substring(slash + 1);
    }

    public Model model()
    {
        return m_model;
    }
}
