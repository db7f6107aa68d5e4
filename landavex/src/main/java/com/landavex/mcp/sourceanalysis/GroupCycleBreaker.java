package com.landavex.mcp.sourceanalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Streamlines a possibly cyclic group dependency structure, condensed from a class-level
 * {@link WeightedDigraph}, by evaluating two strategies and choosing between them.
 *
 * <ul>
 * <li><b>BREAK GROUPS</b>: drop a minimum-weight feedback arc set of the group graph. The
 * relations cost the summed class-level sites of the class edges they expand to. The exact search
 * runs only up to 18 groups.</li>
 * <li><b>SPLIT GROUPS</b>: ratio-cut (via {@link CycleBreaker#ratioCutSplit}) on the group
 * graph.</li>
 * </ul>
 *
 * <p>
 * Each step carries the chosen option and the alternative; the outcome is graded by the cyclicity
 * (summed size squared of cyclic components) remaining after each treatment.
 */
public final class GroupCycleBreaker
{

    /**
     * Strategy applied at one step.
     */
    public enum Strategy
    {
        BREAK_GROUPS, SPLIT_GROUPS
    }

    /**
     * Up to this group count the break option is always chosen when it is available.
     */
    static final int ALWAYS_BREAK_UP_TO_GROUPS = 3;

    /**
     * Split is chosen only if its cyclicity removal per site is at least this factor times the
     * break option's.
     */
    static final double SPLIT_PREFERENCE_FACTOR = 2.0;

    /**
     * One strategy's consequence at one step: the relations that would be cut and what happens to
     * cyclicity afterwards.
     *
     * @param strategy the strategy that produced this option
     * @param relations group-to-group relations, as edges carrying aggregate site weight
     * @param componentCuts the component-level edges behind the relations
     * @param sites component-level dependency sites the cut costs
     * @param groupCyclicityAfter summed size squared of cyclic group components left after the cut
     * @param componentCyclicityAfter summed size squared of cyclic components of the component
     *            graph left after the cut
     * @param remainingGroupCycles the cyclic group components left, sorted within
     * @param remainingComponentCycles the cyclic components of the component graph left, sorted
     *            within
     */
    public record Option(Strategy strategy, List<WeightedDigraph.Edge> relations,
            List<WeightedDigraph.Edge> componentCuts, int sites, long groupCyclicityAfter,
            long componentCyclicityAfter, List<List<String>> remainingGroupCycles,
            List<List<String>> remainingComponentCycles)
    {
        /**
         * Cyclicity removed per component-level dependency site cut, against the step's starting
         * component cyclicity; zero when nothing is cut.
         */
        public double efficiency(long componentCyclicityBefore)
        {
            // With no sites cut the option scores zero instead of dividing by zero. Example:
            // cyclicity 25 before, 9 after, 4 sites gives 4.0.
            return sites == 0 ? 0.0
                    : (double) (componentCyclicityBefore - componentCyclicityAfter) / sites;
        }

        /**
         * Every cyclic component left contains nodes of one group only.
         */
        public boolean residueContained(Function<String, Object> groupOf)
        {
            for (List<String> cycle : remainingComponentCycles)
            {
                // The groupOf mapping must match the one used for condensing, or a cycle may be
                // judged as spanning groups when it does not.
                if (cycle.stream()
                        .map(groupOf)
                        .distinct()
                        .count() > 1)
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One step.
     *
     * @param chosen the chosen option
     * @param alternative the other strategy's option; {@code null} when the exact search did not
     *            run
     * @param groups the groups of the quotient graph, sorted
     * @param groupCyclicityBefore the group graph's summed size squared
     * @param componentCyclicityBefore the start graph's summed size squared
     */
    public record Step(Option chosen, Option alternative, List<String> groups,
            long groupCyclicityBefore, long componentCyclicityBefore)
    {
        public List<List<String>> remainingGroupCycles()
        {
            return chosen.remainingGroupCycles();
        }

        public List<List<String>> remainingComponentCycles()
        {
            return chosen.remainingComponentCycles();
        }
    }

    private final CycleBreaker m_breaker = new CycleBreaker();

    /**
     * Computes one streamlining step; {@code null} when there are fewer than two groups or the
     * group graph is acyclic.
     */
    public Step analyze(WeightedDigraph graph, Function<String, Object> groupOf)
    {
        GroupCondenser.Condensed condensed = GroupCondenser.condense(graph, groupOf);
        WeightedDigraph quotient = condensed.graph();
        // Fewer than two groups leaves no cross-group edge to cut.
        if (quotient.size() < 2)
        {
            return null;
        }
        long groupBefore = cyclicity(quotient);
        // Component cyclicity is measured on the class graph before any cut, the baseline both
        // options' efficiency is compared against.
        long componentBefore = cyclicity(graph);
        if (groupBefore == 0)
        {
            return null;
        }
        Option split = option(Strategy.SPLIT_GROUPS,
                m_breaker.ratioCutSplit(quotient, WeightedDigraph.Edge::weight), condensed, graph,
                quotient);
        // The exact feedback arc set search runs only up to MAX_EXACT_NODES groups; above that
        // exact is null and split is the only option.
        Option exact = quotient.size() <= CycleBreaker.MAX_EXACT_NODES
                ? option(Strategy.BREAK_GROUPS,
                        m_breaker.minWeightFeedbackArcSet(quotient, WeightedDigraph.Edge::weight),
                        condensed, graph, quotient)
                : null;
        Option chosen = choose(exact, split, quotient.size(), componentBefore);
        // When the exact search did not run, chosen is split and alternative is null.
        Option alternative = chosen == exact ? split : exact;
        return new Step(chosen, alternative, sorted(quotient.nodes()), groupBefore,
                componentBefore);
    }

    /**
     * The pick between the two strategies, in class-level site units: break is chosen unless
     * there are more than {@link #ALWAYS_BREAK_UP_TO_GROUPS} groups, split cuts fewer sites and
     * split is at least {@link #SPLIT_PREFERENCE_FACTOR} times as efficient.
     */
    private static Option choose(Option exact, Option split, int groupCount, long componentBefore)
    {
        if (exact == null)
        {
            return split;
        }
        // Split must both cut fewer sites and reach at least twice the efficiency; for example
        // exact at 1.5 per site needs split at 3.0 or more.
        if (groupCount > ALWAYS_BREAK_UP_TO_GROUPS && split.sites < exact.sites)
        {
            return split.efficiency(componentBefore) >= SPLIT_PREFERENCE_FACTOR
                    * exact.efficiency(componentBefore) ? split : exact;
        }
        return exact;
    }

    private Option option(Strategy strategy, List<WeightedDigraph.Edge> relations,
            GroupCondenser.Condensed condensed, WeightedDigraph graph, WeightedDigraph quotient)
    {
        // Relation weights are summed class edge weights, so sites equals the summed weight of the
        // relations that have an entry in members.
        List<WeightedDigraph.Edge> componentCuts = condensed.expand(relations);
        int sites = 0;
        for (WeightedDigraph.Edge cut : componentCuts)
        {
            sites += cut.weight();
        }
        WeightedDigraph remainingGraph = graph.without(componentCuts);
        // The group graph without the relations and the class graph without the expanded cuts are
        // measured separately, since a group cut can leave cycles inside the class graph.
        return new Option(strategy, relations, componentCuts, sites,
                cyclicity(quotient.without(relations)), cyclicity(remainingGraph),
                cycles(quotient.without(relations)), cycles(remainingGraph));
    }

    private List<List<String>> cycles(WeightedDigraph graph)
    {
        List<List<String>> result = new ArrayList<>();
        for (List<String> component : m_breaker.stronglyConnectedComponents(graph))
        {
            if (component.size() >= 2)
            {
                List<String> sorted = new ArrayList<>(component);
                // A null comparator sorts by natural String order, so each reported cycle lists
                // its members deterministically.
                sorted.sort(null);
                result.add(sorted);
            }
        }
        return result;
    }

    private long cyclicity(WeightedDigraph graph)
    {
        long total = 0;
        for (List<String> component : m_breaker.stronglyConnectedComponents(graph))
        {
            if (component.size() >= 2)
            {
                // Long arithmetic keeps the square from overflowing int; for example components of
                // sizes 3 and 2 give 9 + 4 = 13. Single nodes add nothing.
                total += (long) component.size() * component.size();
            }
        }
        return total;
    }

    private static List<String> sorted(List<String> values)
    {
        // A TreeSet both sorts the names and drops duplicates.
        Set<String> unique = new TreeSet<>(values);
        return new ArrayList<>(unique);
    }
}
