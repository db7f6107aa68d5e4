/*
 * Finds the cycle holding a given node, turns its dependencies into a weighted digraph whose edge
 * weights are call-site counts, and asks CycleBreaker for a plan. Each cut is then enriched from
 * the dependency witnesses with sorted kinds, line numbers and, where needed, a per-component
 * breakdown. Violations are indexed once in the constructor as "from to" keys at both component
 * and package level, and plan only reads them. At component granularity, a GroupCycleBreaker
 * result on the graph left after the violation cuts replaces the plain result whenever that
 * breaker returns a step.
 */
package com.landavex.mcp.analyzer;

import com.landavex.mcp.analyzer.model.AssessedCycle;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.analyzer.response.AnalyzeCycleResult;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;
import com.landavex.mcp.sourceanalysis.CycleBreaker;
import com.landavex.mcp.sourceanalysis.GroupCycleBreaker;
import com.landavex.mcp.sourceanalysis.WeightedDigraph;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapts the resolved source-analysis model to {@link CycleBreaker} and shapes the result for the MCP client. Edges that match a known
 * violation are marked as such. At any granularity other than {@code "package"}, when the violations alone do not break the cycle, a
 * package-level fix ({@link GroupCycleBreaker}) is tried first and, if one exists, reported together with its group-level quantities.
 */
public final class CycleBreakPlanner {

    /**
     * Sites (call sites) of the additional cuts beyond which a cycle that stays cyclic is called out as a ball of mud. The threshold measures
     * call-site weight, not edge count.
     */
    static final int MUD_SITES = 50;

    /**
     * True only when cuts leave some cyclicity and the cuts carry strictly more than MUD_SITES
     * sites: cyclicityAfter 3 with 51 sites gives true, with 50 gives false, and cyclicityAfter 0
     * gives false at any site count.
     */
    private static boolean isBallOfMud(final long cyclicityAfter, final int sites) {
        return cyclicityAfter > 0 && sites > MUD_SITES;
    }

    /**
     * Adds the site weight of every cut, so an empty list gives 0.
     */
    private static int sites(final List<AnalyzeCycleResult.CutEdge> cuts) {
        var total = 0;
        for (final var cut : cuts) { total += cut.sites(); }
        return total;
    }

    private final CyclesAssessment m_cycles;
    /**
     * Keys made by pair, so duplicate violations collapse to one entry; the package set holds the
     * same violations mapped through CycleAnalyzer.packageOf.
     */
    private final Set<String> m_componentViolationPairs;
    private final Set<String> m_packageViolationPairs;

    public CycleBreakPlanner(final CyclesAssessment cycles, final List<Violation> violations) {
        m_cycles = cycles;
        m_componentViolationPairs = new HashSet<>();
        m_packageViolationPairs = new HashSet<>();
        for (final var v : violations) {
            m_componentViolationPairs.add(pair(v.getFrom(), v.getTo()));
            m_packageViolationPairs.add(pair(CycleAnalyzer.packageOf(v.getFrom()), CycleAnalyzer.packageOf(v.getTo())));
        }
    }

    /**
     * Only the first assessed cycle whose nodes contain the node is used; if none does, a
     * not-in-cycle result is returned and no graph is built.
     */
    public AnalyzeCycleResult plan(final String node, final String granularity) {
        final boolean packageLevel = granularity.equals("package");
        // Any granularity other than "package" selects component cycles and component violation
        // keys; granularity must not be null, since equals is called on it.
        final var cycles = packageLevel ? m_cycles.packageCycles() : m_cycles.componentCycles();
        final var violationPairs = packageLevel ? m_packageViolationPairs : m_componentViolationPairs;
        AssessedCycle selected = null;
        for (final var assessed : cycles) {
            if (assessed.cycle().nodes().contains(node)) { selected = assessed; break; }
        }
        if (selected == null) { return AnalyzeCycleResult.notInCycle(node, granularity); }

        final var cycle = selected.cycle();
        final Map<String, List<Model.Edge>> witnessesByPair = new HashMap<>();
        final List<WeightedDigraph.Edge> edges = new ArrayList<>();
        // Each edge weight is the total site count over the dependency's witnesses, e.g. witnesses
        // with 3 and 2 sites give weight 5; the violation flag comes from the key set chosen
        // above.
        for (final var dep : cycle.deps()) {
            var sites = 0;
            for (final var witness : dep.witnesses()) { sites += witness.sites().size(); }
            final var violation = violationPairs.contains(pair(dep.from(), dep.to()));
            edges.add(new WeightedDigraph.Edge(dep.from(), dep.to(), sites, violation));
            witnessesByPair.put(pair(dep.from(), dep.to()), dep.witnesses());
        }
        final var graph = new WeightedDigraph(cycle.nodes(), edges);
        // packageOf is passed as the grouping function, so the breaker can relate component nodes
        // to their packages.
        final var plan = new CycleBreaker().analyze(graph, node, CycleAnalyzer::packageOf);
        final var violationCuts = toCutEdges(plan.violationCuts(), witnessesByPair, packageLevel);

        // The package fallback runs only at component granularity when violation cuts alone leave
        // a cycle; a null from planByPackages falls through to the ordinary result.
        if (! packageLevel && ! plan.breaksWithViolationsAlone()) {
            final var viaPackages = planByPackages(node, granularity, selected, graph, plan, violationCuts, witnessesByPair);
            if (viaPackages != null) { return viaPackages; }
        }

        // Additional cuts are converted only on this path; component breakdowns are attached only
        // at package level, where one package edge can hide several component dependencies.
        final var additionalCuts = toCutEdges(plan.additionalCuts(), witnessesByPair, packageLevel);
        return new AnalyzeCycleResult(
            node, granularity, true, selected.tolerated(),
            plan.sccSize(), plan.strategy().name(), plan.exact(),
            isBallOfMud(plan.cyclicityAfter(), sites(additionalCuts)),
            plan.cyclicityBefore(), plan.cyclicityAfter(), plan.improvementFraction(), plan.breaksWithViolationsAlone(),
            violationCuts, additionalCuts,
            clusters(plan.remainingClusters()),
            null);
    }

    private AnalyzeCycleResult planByPackages(
            final String node,
            final String granularity,
            final AssessedCycle selected,
            final WeightedDigraph graph,
            final CycleBreaker.Plan plan,
            final List<AnalyzeCycleResult.CutEdge> violationCuts,
            final Map<String, List<Model.Edge>> witnessesByPair) {
        // The violation cuts are removed first, so the group breaker only has to handle the
        // cyclicity they leave behind.
        final var residual = graph.without(plan.violationCuts());
        final var step = new GroupCycleBreaker().analyze(residual, CycleAnalyzer::packageOf);
        if (step == null) { return null; }
        final var chosen = step.chosen();
        final var componentCuts = toCutEdges(chosen.componentCuts(), witnessesByPair, false);
        final var cyclicityAfter = chosen.componentCyclicityAfter();
        // A zero starting cyclicity yields 0.0 rather than dividing by zero; otherwise, e.g., 10
        // before and 4 after gives (10 - 4) / 10 = 0.6.
        final var improvement = plan.cyclicityBefore() == 0 ? 0.0
                : (double) (plan.cyclicityBefore() - cyclicityAfter) / plan.cyclicityBefore();
        final var packageStep = new AnalyzeCycleResult.PackageStep(
            toPackageRelations(chosen.relations(), witnessesByPair),
            step.groupCyclicityBefore(), chosen.groupCyclicityAfter(),
            clusters(step.remainingGroupCycles()),
            chosen.residueContained(CycleAnalyzer::packageOf),
            alternative(step.alternative()));
        // The exact flag is reported as true, and breaksWithViolationsAlone as false because the
        // caller only gets here when the violations alone do not break the cycle.
        return new AnalyzeCycleResult(
            node, granularity, true, selected.tolerated(),
            plan.sccSize(), strategyName(chosen), true,
            isBallOfMud(cyclicityAfter, sites(componentCuts)),
            plan.cyclicityBefore(), cyclicityAfter, improvement, false,
            violationCuts, componentCuts,
            clusters(step.remainingComponentCycles()),
            packageStep);
    }

    /**
     * Any strategy other than SPLIT_GROUPS is reported as BREAK_PACKAGES.
     */
    private static String strategyName(final GroupCycleBreaker.Option option) {
        return option.strategy() == GroupCycleBreaker.Strategy.SPLIT_GROUPS ? "SPLIT_PACKAGES" : "BREAK_PACKAGES";
    }

    /**
     * A missing alternative stays null in the result; otherwise only its relation count, not the
     * relations, is reported.
     */
    private static AnalyzeCycleResult.Alternative alternative(final GroupCycleBreaker.Option option) {
        return option == null ? null : new AnalyzeCycleResult.Alternative(
            strategyName(option), option.relations().size(), option.sites(),
            option.componentCyclicityAfter(), option.groupCyclicityAfter(),
            clusters(option.remainingGroupCycles()),
            option.residueContained(CycleAnalyzer::packageOf));
    }

    /**
     * Package relations have no direct witnesses, so every component pair is scanned and its
     * witnesses are collected when the packages of its first witness's endpoints match the
     * relation; pairs with no witnesses are skipped. The component breakdown is always filled
     * here.
     */
    private List<AnalyzeCycleResult.CutEdge> toPackageRelations(
            final List<WeightedDigraph.Edge> relations,
            final Map<String, List<Model.Edge>> witnessesByPair) {
        final List<AnalyzeCycleResult.CutEdge> result = new ArrayList<>();
        for (final var relation : relations) {
            final List<Model.Edge> witnesses = new ArrayList<>();
            for (final var entry : witnessesByPair.entrySet()) {
                final var first = entry.getValue().isEmpty() ? null : entry.getValue().getFirst();
                if (first != null && CycleAnalyzer.packageOf(first.from()).equals(relation.from())
                        && CycleAnalyzer.packageOf(first.to()).equals(relation.to())) {
                    witnesses.addAll(entry.getValue());
                }
            }
            result.add(new AnalyzeCycleResult.CutEdge(relation.from(), relation.to(), relation.weight(), relation.violation(),
                kinds(witnesses), lines(witnesses), componentBreakdown(witnesses)));
        }
        return result;
    }

    /**
     * Each group is copied before sorting in natural order, so the caller's lists are left
     * unchanged; the cluster size is the node count.
     */
    private static List<AnalyzeCycleResult.Cluster> clusters(final List<List<String>> groups) {
        final List<AnalyzeCycleResult.Cluster> clusters = new ArrayList<>();
        for (final var group : groups) {
            final var nodes = new ArrayList<>(group);
            nodes.sort(null);
            clusters.add(new AnalyzeCycleResult.Cluster(nodes.size(), nodes));
        }
        return clusters;
    }

    /**
     * A cut whose pair has no recorded witnesses gets empty kinds, lines and breakdown.
     */
    private List<AnalyzeCycleResult.CutEdge> toCutEdges(
            final List<WeightedDigraph.Edge> cuts,
            final Map<String, List<Model.Edge>> witnessesByPair,
            final boolean packageLevel) {
        final List<AnalyzeCycleResult.CutEdge> result = new ArrayList<>();
        for (final var cut : cuts) {
            final var witnesses = witnessesByPair.getOrDefault(pair(cut.from(), cut.to()), List.of());
            result.add(new AnalyzeCycleResult.CutEdge(
                cut.from(), cut.to(), cut.weight(), cut.violation(),
                kinds(witnesses), lines(witnesses),
                packageLevel ? componentBreakdown(witnesses) : List.of()));
        }
        return result;
    }

    /**
     * The TreeSet removes duplicate kinds and sorts them alphabetically.
     */
    private static List<String> kinds(final List<Model.Edge> witnesses) {
        final Set<String> kinds = new TreeSet<>();
        for (final var witness : witnesses) { kinds.add(witness.kind()); }
        return new ArrayList<>(kinds);
    }

    private static List<Integer> lines(final List<Model.Edge> witnesses) {
        final Set<Integer> lines = new TreeSet<>();
        for (final var witness : witnesses) {
            for (final var site : witness.sites()) { lines.add(site.line()); }
        }
        return new ArrayList<>(lines);
    }

    /**
     * Component-level dependencies behind the given witnesses, with their call-site lines, sorted by source and target.
     */
    private static List<AnalyzeCycleResult.ComponentDep> componentBreakdown(final List<Model.Edge> witnesses) {
        // Witnesses with the same from and to share one entry; their line sets are merged, and
        // putIfAbsent keeps the endpoints of the first such witness.
        final Map<String, Set<Integer>> linesByPair = new HashMap<>();
        final Map<String, String[]> endpointsByPair = new HashMap<>();
        for (final var witness : witnesses) {
            final var key = pair(witness.from(), witness.to());
            endpointsByPair.putIfAbsent(key, new String[] {witness.from(), witness.to()});
            final var lines = linesByPair.computeIfAbsent(key, k -> new TreeSet<>());
            for (final var site : witness.sites()) { lines.add(site.line()); }
        }
        final List<AnalyzeCycleResult.ComponentDep> breakdown = new ArrayList<>();
        for (final var entry : endpointsByPair.entrySet()) {
            final var ends = entry.getValue();
            breakdown.add(new AnalyzeCycleResult.ComponentDep(ends[0], ends[1], new ArrayList<>(linesByPair.get(entry.getKey()))));
        }
        // Sorted by source first, and by target only when the sources are equal.
        breakdown.sort((a, b) -> a.from().equals(b.from()) ? a.to().compareTo(b.to()) : a.from().compareTo(b.from()));
        return breakdown;
    }

    /**
     * This is the single key format used by the violation sets, the witness map and the breakdown
     * map, so every lookup must build its key here.
     */
    private static String pair(final String from, final String to) {
        return from + " " + to;
    }
}
