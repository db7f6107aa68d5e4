/*
 * Compares a baseline and a current project snapshot into one SnapshotDiff: violations only in
 * current and only in baseline, component and package cyclicity before and after, cycle membership
 * changes, and newly added internal dependencies. Violations match across snapshots by from, to
 * and arc file. Added dependencies are current pairs the baseline lacks. Each is marked as a
 * violation, as lying inside an actionable component cycle, or as crossing packages inside an
 * actionable package cycle. Every method is static and keeps no state between calls.
 */
package com.landavex.mcp.analyzer;

import com.landavex.mcp.analyzer.model.AddedDependency;
import com.landavex.mcp.analyzer.model.AssessedCycle;
import com.landavex.mcp.analyzer.model.CycleMembershipDelta;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.CyclicityDelta;
import com.landavex.mcp.analyzer.model.ProjectSnapshot;
import com.landavex.mcp.analyzer.model.SnapshotDiff;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What changed between two snapshots: the violations that appeared and disappeared,
 *  the cyclicity and cycle membership changes, and the internal dependencies that were
 *  added, flagged when they are violations or lie inside an actionable cycle. */
public final class SnapshotDiffer
{
    /**
     * Prefix of component ids that count as external; the check is case-sensitive, and an id equal
     * to "External" without a slash counts as internal.
     */
    private static final String EXTERNAL_PREFIX = "External/";

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private SnapshotDiffer()
    {
    }

    public static SnapshotDiff diff(ProjectSnapshot baseline, ProjectSnapshot current)
    {
        // The first list holds violations that appeared in current, the second those that
        // disappeared from the baseline.
        return new SnapshotDiff(
                violationsOnlyIn(current, baseline),
                violationsOnlyIn(baseline, current),
                new CyclicityDelta(
                        baseline.cycles().componentCyclicity(),
                        current.cycles().componentCyclicity()),
                new CyclicityDelta(
                        baseline.cycles().packageCyclicity(),
                        current.cycles().packageCyclicity()),
                membershipDelta(baseline.cycles().componentCycles(), current.cycles().componentCycles()),
                membershipDelta(baseline.cycles().packageCycles(), current.cycles().packageCycles()),
                addedDependencies(baseline.model(), current.model(),
                        baseline.cycles(), current.cycles(), current.violations()));
    }

    /** Internal dependencies of the current model that the baseline lacks, flagged when
     *  they are violations or connect two nodes of the same actionable cycle. */
    private static List<AddedDependency> addedDependencies(Model baseline, Model current,
            CyclesAssessment baselineCycles, CyclesAssessment currentCycles,
            List<Violation> currentViolations)
    {
        // internal dependencies only — dependencies on External/ containers are left out
        Set<Dependency> baselinePairs = new HashSet<>();
        // Only pairs matter for the baseline, so call sites and duplicate edges collapse into one
        // entry.
        for (Model.Edge edge : baseline.edges())
        {
            if (isInternalDependency(edge))
            {
                baselinePairs.add(new Dependency(edge.from(), edge.to()));
            }
        }
        // Several violations of one pair, one per arc file, collapse into a single entry here.
        Set<Dependency> violationPairs = new HashSet<>();
        for (Violation violation : currentViolations)
        {
            violationPairs.add(new Dependency(violation.getFrom(), violation.getTo()));
        }
        // actionable cycles per level: every non-tolerated cycle, plus tolerated cycles
        // with a node the baseline did not already tolerate
        List<Set<String>> componentCycleSets =
                actionableCycleSets(baselineCycles.componentCycles(), currentCycles.componentCycles());
        List<Set<String>> packageCycleSets =
                actionableCycleSets(baselineCycles.packageCycles(), currentCycles.packageCycles());
        // LinkedHashMap keeps pairs in the order current edges first name them, which fixes the
        // order of the returned list.
        Map<Dependency, List<Model.Edge>> currentByPair = new LinkedHashMap<>();
        for (Model.Edge edge : current.edges())
        {
            if (isInternalDependency(edge))
            {
                currentByPair.computeIfAbsent(new Dependency(edge.from(), edge.to()),
                        key -> new ArrayList<>()).add(edge);
            }
        }
        List<AddedDependency> added = new ArrayList<>();
        for (Map.Entry<Dependency, List<Model.Edge>> entry : currentByPair.entrySet())
        {
            Dependency dep = entry.getKey();
            if (baselinePairs.contains(dep))
            {
                continue;
            }
            // Both endpoints must sit in one and the same cycle; endpoints in two different cycles
            // do not count.
            boolean inComponentCycle = inSameCycle(componentCycleSets, dep.from(), dep.to());
            String fromPackage = CycleAnalyzer.packageOf(dep.from());
            String toPackage = CycleAnalyzer.packageOf(dep.to());
            // Without the inequality check, every dependency inside a package belonging to an
            // actionable package cycle would be flagged.
            boolean inPackageCycle = !fromPackage.equals(toPackage)
                    && inSameCycle(packageCycleSets, fromPackage, toPackage);
            boolean isViolation = violationPairs.contains(dep);
            // Every current edge of the pair is carried as the occurrences.
            added.add(new AddedDependency(dep.from(), dep.to(), isViolation, inComponentCycle,
                    inPackageCycle, entry.getValue()));
        }
        return added;
    }

    /** Cycles that count as actionable: every current non-tolerated cycle, plus any
     *  tolerated cycle carrying a node the baseline did not tolerate. */
    private static List<Set<String>> actionableCycleSets(List<AssessedCycle> baseline,
            List<AssessedCycle> current)
    {
        // Only nodes of tolerated baseline cycles count here; with a baseline tolerated cycle {p,
        // q} and a current tolerated cycle {p, q, r}, r is new, so the whole current cycle becomes
        // actionable.
        Set<String> toleratedBefore = nodes(baseline, true);
        // The returned list is a new ArrayList, so the tolerated cycles below can be appended to
        // it.
        List<Set<String>> sets = cycleNodeSets(current, false);
        for (AssessedCycle assessed : current)
        {
            if (assessed.tolerated()
                    && assessed.cycle().nodes().stream().anyMatch(node -> !toleratedBefore.contains(node)))
            {
                sets.add(new HashSet<>(assessed.cycle().nodes()));
            }
        }
        return sets;
    }

    private static List<Set<String>> cycleNodeSets(List<AssessedCycle> cycles, boolean tolerated)
    {
        List<Set<String>> sets = new ArrayList<>();
        for (AssessedCycle assessed : cycles)
        {
            if (assessed.tolerated() == tolerated)
            {
                sets.add(new HashSet<>(assessed.cycle().nodes()));
            }
        }
        return sets;
    }

    /**
     * Linear scan over all cycle sets; it stops at the first set containing both ids.
     */
    private static boolean inSameCycle(List<Set<String>> cycleNodeSets, String a, String b)
    {
        for (Set<String> nodes : cycleNodeSets)
        {
            if (nodes.contains(a) && nodes.contains(b))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isInternalDependency(Model.Edge edge)
    {
        return isInternal(edge.from()) && isInternal(edge.to());
    }

    /** Components under External/ are external; everything else is internal. */
    private static boolean isInternal(String componentId)
    {
        return !componentId.startsWith(EXTERNAL_PREFIX);
    }

    /** The identity of a violation across snapshots: the dependency and its arc file;
     *  status and occurrences are not part of it. */
    private record ViolationKey(String from, String to, String arcFile)
    {
    }

    /** A directional dependency between two components. */
    private record Dependency(String from, String to)
    {
    }

    /**
     * Asymmetric: calling it with the snapshots swapped gives the opposite direction of change.
     */
    private static List<Violation> violationsOnlyIn(ProjectSnapshot present, ProjectSnapshot other)
    {
        Set<ViolationKey> otherKeys = new HashSet<>();
        for (Violation v : other.violations())
        {
            otherKeys.add(key(v));
        }
        List<Violation> result = new ArrayList<>();
        for (Violation v : present.violations())
        {
            if (!otherKeys.contains(key(v)))
            {
                result.add(v);
            }
        }
        return result;
    }

    private static ViolationKey key(Violation v)
    {
        // Status and occurrences are left out, so a violation whose status changed is neither
        // reported as appeared nor as disappeared.
        return new ViolationKey(v.getFrom(), v.getTo(), v.arcFile());
    }

    private static CycleMembershipDelta membershipDelta(List<AssessedCycle> baseline, List<AssessedCycle> current)
    {
        Set<String> base = nodes(baseline, false);
        Set<String> cur = nodes(current, false);
        // members of tolerated cycles are compared separately from the non-tolerated ones
        Set<String> baseTolerated = nodes(baseline, true);
        Set<String> curTolerated = nodes(current, true);
        // The order is joined, left, tolerated joined, tolerated left; a node moving from a
        // non-tolerated to a tolerated cycle shows up both as left and as tolerated joined.
        return new CycleMembershipDelta(
                onlyIn(cur, base), onlyIn(base, cur),
                onlyIn(curTolerated, baseTolerated), onlyIn(baseTolerated, curTolerated));
    }

    private static List<String> onlyIn(Set<String> present, Set<String> other)
    {
        // Sorted so the lists come out the same regardless of hash set iteration order.
        return present.stream().filter(n -> !other.contains(n)).sorted().toList();
    }

    private static Set<String> nodes(List<AssessedCycle> cycles, boolean tolerated)
    {
        // Union of the cycles' nodes, so a node in several matching cycles counts once.
        Set<String> nodes = new HashSet<>();
        for (AssessedCycle assessed : cycles)
        {
            if (assessed.tolerated() == tolerated)
            {
                nodes.addAll(assessed.cycle().nodes());
            }
        }
        return nodes;
    }
}
