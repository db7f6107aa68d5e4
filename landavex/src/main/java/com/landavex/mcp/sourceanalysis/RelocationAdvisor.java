package com.landavex.mcp.sourceanalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Finds single-node relocations between packages that demonstrably reduce the cyclicity of
 * package cycle groups, and stays silent when it cannot support one.
 *
 * <p>The cyclicity of a list of cycle groups is the sum of the squared group sizes.
 *
 * <p>Two guards make every recommendation real:
 *
 * <ol>
 *   <li><b>Ratchet safety.</b> A move is accepted only when it leaves no <em>new</em> package
 *       cycle behind — every locality group after the move is contained in one before it.</li>
 *   <li><b>Strict improvement.</b> A move is accepted only when the group's cyclicity strictly
 *       drops, so the accept loop terminates, and a group is declared "move-fixable" only when
 *       its cyclicity reaches zero.</li>
 * </ol>
 *
 * <p>A node changing package is treated like deleting it from its old package and re-adding it to
 * the new one: edges that stop connecting two old partitions are subtracted, edges that start
 * connecting two new partitions are added.
 */
public final class RelocationAdvisor {
    /**
     * One accepted move of {@code node} from {@code fromGroup} to {@code toGroup}.
     * {@code dissolvedGroups} are the locality groups the move breaks apart; {@code dependents}
     * counts the edges into the node, the references that must be rewritten to import its new home.
     */
    public record Relocation(
            String node,
            String fromGroup,
            String toGroup,
            long cyclicityBefore,
            long cyclicityAfter,
            List<List<String>> dissolvedGroups,
            int dependents) {
        public long improvement() {
            return cyclicityBefore - cyclicityAfter;
        }
    }

    public enum Verdict {
        /** A sequence of safe single-node moves drives the group to cyclicity zero. */
        MOVE_FIXABLE,
        /**
         * Moves help, but the group still has a cyclicity above zero when the search stops,
         * either because no further safe move improves it or because the relocation budget ran out.
         */
        PARTIALLY_MOVE_FIXABLE,
        /**
         * A cycle between nodes welds packages of the group together (see {@link Weld}): the group
         * needs cycle cuts.
         */
        CUTS_REQUIRED,
        /**
         * No move was accepted and the group is still cyclic. Not a claim that a safe move is
         * impossible: an unconstrained advise may still find one for the same group.
         */
        NO_MOVE_FOUND,
    }

    public record GroupAdvice(
            List<String> packages,
            Verdict verdict,
            long cyclicityBefore,
            long cyclicityAfter,
            List<Relocation> relocations,
            Weld weld) {}

    /**
     * A cycle between nodes that spans two packages of a group: {@code sampleNode} lies in
     * {@code fromGroup}, {@code toGroup} holds another node of the same cycle. Nodes in such a
     * cycle are never offered for relocation, so only cutting the cycle helps.
     */
    public record Weld(String sampleNode, int componentCycleSize, String fromGroup, String toGroup) {}

    public record Skipped(String node, String toGroup, String reason) {}

    public record Advice(
            List<GroupAdvice> groups,
            List<Skipped> skipped,
            long cyclicityBefore,
            long cyclicityAfter,
            int candidatesEvaluated,
            boolean exhausted) {
        /** Every safe relocation across all groups, in group order. */
        public List<Relocation> relocations() {
            final List<Relocation> out = new ArrayList<>();
            groups.forEach(group -> out.addAll(group.relocations()));
            return out;
        }
    }

    public interface IConstraint {
        /** The reason a node must not move to {@code toPackage}, or {@code null} when it may. */
        String reject(String node, String toPackage);
    }

    private String[] m_packageNames;
    private Map<String, Integer> m_packageIds;
    private List<Map<Integer, Integer>> m_pairs;
    private String[] m_nodeNames;
    private int[] m_pkgOfNode;

    private int[][] m_outNodes;
    private int[][] m_inNodes;
    private int[] m_packageSize;

    private boolean[] m_inComponentCycle;
    private int[] m_componentCycleOf;

    /**
     * Advises relocations, groups with the highest cyclicity first.
     *
     * @param graph         the dependency graph, deviations included as ordinary edges
     * @param packageOf     maps a node to its package name; {@code null} results are grouped as "null"
     * @param maxRelocations stop after this many recommendations
     */
    public Advice advise(final WeightedDigraph graph, final Function<String, Object> packageOf,
            final IConstraint constraint, final int maxRelocations) {
        return advise(graph, packageOf, constraint, maxRelocations, List.of());
    }

    /**
     * Like {@link #advise(WeightedDigraph, Function, IConstraint, int)}, but leaves out every cycle
     * group whose package names equal one of the {@code accepted} collections, in any order.
     */
    public Advice advise(final WeightedDigraph graph, final Function<String, Object> packageOf,
            final IConstraint constraint, final int maxRelocations,
            final Collection<? extends Collection<String>> accepted) {
        intern(graph, packageOf);

        final Set<Set<String>> exempt = new LinkedHashSet<>();
        accepted.forEach(group -> exempt.add(new TreeSet<>(group)));
        final List<GroupAdvice> groups = new ArrayList<>();
        final List<Skipped> skipped = new ArrayList<>();
        int evaluated = 0;
        // Group membership is recomputed after all moves, so the reported totals reflect the
        // relocated model. For groups of sizes 3 and 2, the cyclicity is 9 + 4 = 13.
        long cyclicityBefore = cyclicity(relevantGroups(exempt));
        boolean unfinished = false;
        for (final Set<Integer> group : relevantGroups(exempt)) {
            final List<String> packages = names(group).stream().toList();
            final long groupBefore = cyclicity(localGroups(group));
            final Weld weld = weldedBy(group);
            if (weld != null) {
                groups.add(new GroupAdvice(packages, Verdict.CUTS_REQUIRED, groupBefore, groupBefore, List.of(), weld));
                continue;
            }
            final List<Relocation> moves = new ArrayList<>();
            loop:
            while (relocationCount(groups) + moves.size() < maxRelocations) {
                final List<Set<Integer>> before = localGroups(group);
                long cyclicity = cyclicity(before);
                if (cyclicity == 0)
                    break;

                int bestNode = -1, bestTarget = -1;
                long bestAfter = cyclicity;
                List<List<String>> bestDissolved = List.of();
                for (final int node : boundaryNodes(group)) {
                    // A node that is alone in its package is never moved: the move would shrink
                    // the cycle only by deleting the package, and the package sizes would drop to
                    // zero.
                    if (m_packageSize[m_pkgOfNode[node]] == 1) { // relocation would delete a package
                        skipped.add(new Skipped(m_nodeNames[node], m_packageNames[m_pkgOfNode[node]], "would empty package " + m_packageNames[m_pkgOfNode[node]] + ": that shrinks the cycle by deleting a package, not by decoupling"));
                        continue;
                    }
                    for (final int target : group) {
                        if (target == m_pkgOfNode[node])
                            continue;
                        final String reason = constraint == null ? null
                                : constraint.reject(m_nodeNames[node], m_packageNames[target]);
                        if (reason != null) {
                            skipped.add(new Skipped(m_nodeNames[node], m_packageNames[target], reason));
                            continue;
                        }
                        evaluated++;
                        final int from = m_pkgOfNode[node];
                        // The move is applied to the shared pair map, measured, then undone before
                        // any other candidate is tried, so each candidate is scored against the
                        // same state.
                        applyMove(node, target);
                        final List<Set<Integer>> after = localGroups(group);
                        final long afterCyclicity = cyclicity(after);
                        final boolean ratchet = isRatchetSafe(before, after);
                        // The undo must run before the ratchet check can skip the candidate;
                        // otherwise a rejected move would stay applied and corrupt every later
                        // measurement.
                        applyMove(node, from); //  undo
                        if (!ratchet) {
                            skipped.add(new Skipped(m_nodeNames[node], m_packageNames[target], "would create or enlarge a package cycle elsewhere"));
                            continue;
                        }
                        // Strict less-than keeps the first candidate on ties and guarantees that
                        // each accepted move lowers the cyclicity, so the loop ends after at most
                        // the starting cyclicity moves.
                        if (afterCyclicity < bestAfter) {
                            bestAfter = afterCyclicity;
                            bestNode = node;
                            bestTarget = target;
                            bestDissolved = dissolved(before, after);
                        }
                    }
                }
                if (bestNode < 0)
                    break loop;
                // The source package is read before applyMove runs, because applyMove overwrites
                // the node's package.
                moves.add(new Relocation(m_nodeNames[bestNode], m_packageNames[m_pkgOfNode[bestNode]],
                        m_packageNames[bestTarget], cyclicity, bestAfter, bestDissolved, m_inNodes[bestNode].length));
                applyMove(bestNode, bestTarget);
            }
            // Reaching the budget marks the advice as not exhausted, even when the group happened
            // to reach zero on its last allowed move.
            if (relocationCount(groups) + moves.size() >= maxRelocations) {
                unfinished = true; // stopped on the budget
            }
            final long after = cyclicity(localGroups(group));
            groups.add(new GroupAdvice(packages,
                    verdictFor(groupBefore, after, moves), groupBefore, after, moves, null));
        }
        // The groups are sorted only after the loop, so the budget is spent in Tarjan discovery
        // order, not in order of highest cyclicity.
        groups.sort(Comparator.comparingLong(GroupAdvice::cyclicityBefore).reversed());
        return new Advice(groups, skipped, cyclicityBefore, cyclicity(relevantGroups(exempt)),
                evaluated, !unfinished);
    }

    private static Verdict verdictFor(final long before, final long after, final List<Relocation> moves) {
        if (after == 0)
            return Verdict.MOVE_FIXABLE;
        return moves.isEmpty() ? Verdict.NO_MOVE_FOUND : Verdict.PARTIALLY_MOVE_FIXABLE;
    }

    private static int relocationCount(final List<GroupAdvice> groups) {
        int count = 0;
        for (final GroupAdvice group : groups) count += group.relocations().size();
        return count;
    }

    /**
     * A node-level cycle (strongly connected component) whose nodes are spread over two or more
     * of the group's packages welds them together; returns the first such weld, or {@code null}.
     */
    private Weld weldedBy(final Set<Integer> group) {
        final Map<Integer, Set<Integer>> byCycle = new HashMap<>();
        for (int v = 0; v < m_nodeNames.length; v++) {
            // A component id of -1 marks a node outside every node-level cycle of two or more
            // nodes.
            final int cycle = m_componentCycleOf[v];
            if (cycle >= 0 && group.contains(m_pkgOfNode[v])) {
                final int pkg = m_pkgOfNode[v];
                final Set<Integer> pkgs = byCycle.computeIfAbsent(cycle, k -> new LinkedHashSet<>());
                pkgs.add(pkg);
                // A cycle reaching a second package of the group is enough; the first such node
                // found is reported, not every weld.
                if (pkgs.size() >= 2) {
                    final String beyond = pkgs.stream().filter(p -> p != pkg).findFirst()
                            .map(p -> m_packageNames[p]).orElse("?");
                    return new Weld(m_nodeNames[v], componentCycleSize(cycle), m_packageNames[pkg], beyond);
                }
            }
        }
        return null;
    }

    private int componentCycleSize(final int cycle) {
        int size = 0;
        for (final int c : m_componentCycleOf)
            if (c == cycle)
                size++;
        return size;
    }

    /** The package cycle groups, minus those whose package names were exempted. */
    private List<Set<Integer>> relevantGroups(final Set<Set<String>> exempt) {
        final List<Set<Integer>> out = new ArrayList<>();
        for (final Set<Integer> group : cycleGroups()) {
            // Names are compared as sorted sets, so the order inside an exemption does not matter.
            if (!exempt.contains(new TreeSet<>(names(group))))
                out.add(group);
        }
        return out;
    }

    /**
     * True when every locality group in {@code after} is contained in one in {@code before}: the
     * move only subdivides, it never reconnects package pieces into a fresh package cycle.
     */
    static boolean isRatchetSafe(final List<Set<Integer>> before, final List<Set<Integer>> after) {
        for (final Set<Integer> group : after) {
            boolean found = false;
            for (final Set<Integer> old : before) {
                if (old.containsAll(group)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    private List<List<String>> dissolved(
            final List<Set<Integer>> before, final List<Set<Integer>> after) {
        final List<List<String>> out = new ArrayList<>();
        for (final Set<Integer> group : before) {
            // A group that is unchanged by the move is not reported; any group that shrank or
            // split counts as dissolved.
            if (!after.contains(group))
                out.add(names(group).stream().toList());
        }
        return out;
    }

    private Set<String> names(final Set<Integer> group) {
        final Set<String> out = new TreeSet<>();
        group.forEach(pkg -> out.add(m_packageNames[pkg]));
        return out;
    }

    /**
     * Nodes worth trying: inside the group, not part of a node-level cycle, with at least one edge
     * to a <em>different</em> package of the group.
     */
    private List<Integer> boundaryNodes(final Set<Integer> group) {
        final List<Integer> out = new ArrayList<>();
        for (int v = 0; v < m_nodeNames.length; v++) {
            if (group.contains(m_pkgOfNode[v]) && !m_inComponentCycle[v] && touchesAnotherPackageOf(v, group))
                out.add(v);
        }
        return out;
    }

    /**
     * True when an edge leads to or from another package <em>of the group</em>. Moving towards it is
     * what can shrink the group.
     */
    private boolean touchesAnotherPackageOf(final int v, final Set<Integer> group) {
        final int pkg = m_pkgOfNode[v];
        for (final int t : m_outNodes[v]) {
            final int other = m_pkgOfNode[t];
            if (other != pkg && group.contains(other))
                return true;
        }
        for (final int s : m_inNodes[v]) {
            final int other = m_pkgOfNode[s];
            if (other != pkg && group.contains(other))
                return true;
        }
        return false;
    }

    // ---- numbered model ---------------------------------------------------------------------------------------------------------

    private void intern(final WeightedDigraph graph, final Function<String, Object> packageOf) {
        final List<String> nodes = graph.nodes();
        m_nodeNames = nodes.toArray(new String[0]);
        final Map<String, Integer> byName = new HashMap<>();
        for (int i = 0; i < m_nodeNames.length; i++)
            byName.put(m_nodeNames[i], i);

        m_packageIds = new LinkedHashMap<>();
        final List<String> packages = new ArrayList<>();
        m_pkgOfNode = new int[m_nodeNames.length];
        for (int v = 0; v < m_nodeNames.length; v++) {
            // String.valueOf turns a null package into the name "null", so all such nodes share
            // one package.
            final String name = String.valueOf(packageOf.apply(m_nodeNames[v]));
            Integer id = m_packageIds.get(name);
            if (id == null) {
                id = packages.size();
                m_packageIds.put(name, id);
                packages.add(name);
            }
            m_pkgOfNode[v] = id;
        }
        m_packageNames = packages.toArray(new String[0]);
        m_packageSize = new int[m_packageNames.length];
        for (final int p : m_pkgOfNode)
            m_packageSize[p]++;

        final int[] outDeg = new int[m_nodeNames.length], inDeg = new int[m_nodeNames.length];
        for (final WeightedDigraph.Edge edge : graph.edges()) {
            final Integer s = byName.get(edge.from()), t = byName.get(edge.to());
            // Edges to unknown nodes and self-loops are ignored in both passes; the two passes
            // must filter identically or the arrays sized in the first pass would overflow or stay
            // partly unfilled.
            if (s == null || t == null || s.equals(t))
                continue;
            outDeg[s]++;
            inDeg[t]++;
        }
        m_outNodes = new int[m_nodeNames.length][];
        m_inNodes = new int[m_nodeNames.length][];
        for (int v = 0; v < m_nodeNames.length; v++) {
            m_outNodes[v] = new int[outDeg[v]];
            m_inNodes[v] = new int[inDeg[v]];
        }
        final int[] outFill = new int[m_nodeNames.length], inFill = new int[m_nodeNames.length];

        m_pairs = new ArrayList<>();
        for (int p = 0; p < m_packageNames.length; p++)
            m_pairs.add(new HashMap<>());

        for (final WeightedDigraph.Edge edge : graph.edges()) {
            final Integer s = byName.get(edge.from()), t = byName.get(edge.to());
            if (s == null || t == null || s.equals(t))
                continue;
            m_outNodes[s][outFill[s]++] = t;
            m_inNodes[t][inFill[t]++] = s;
            // m_pairs counts node edges per ordered package pair. A count that drops to zero
            // removes the key, so the key set alone encodes package reachability.
            bump(m_pkgOfNode[s], m_pkgOfNode[t], 1);
        }
        m_inComponentCycle = new boolean[m_nodeNames.length];
        m_componentCycleOf = new int[m_nodeNames.length];
        Arrays.fill(m_componentCycleOf, -1);
        int cycleId = 0;
        for (final List<String> scc : new CycleBreaker().stronglyConnectedComponents(graph)) {
            // The components are computed on the full graph, including edges between packages, so
            // a welded cycle may span several packages.
            if (scc.size() >= 2) { // a real cycle, not a single node
                final int id = cycleId++;
                for (final String name : scc) {
                    m_inComponentCycle[byName.get(name)] = true;
                    m_componentCycleOf[byName.get(name)] = id;
                }
            }
        }
    }

    private void bump(final int a, final int b, final int delta) {
        // Intra-package edges are never counted, so a package never appears as its own successor.
        if (a == b)
            return;
        final Map<Integer, Integer> row = m_pairs.get(a);
        final int value = row.merge(b, delta, Integer::sum);
        if (value <= 0)
            row.remove(b);
    }

    /** Move {@code v} to {@code toPackage} incrementally (also used to undo). */
    private void applyMove(final int v, final int toPackage) {
        final int from = m_pkgOfNode[v];
        for (final int t : m_outNodes[v]) {
            final int pt = m_pkgOfNode[t];
            // Every edge touching the node is moved from the old pair count to the new one. Edges
            // whose other end sits in the target package vanish through bump's a == b rule, and
            // edges into the old package appear.
            bump(from, pt, -1);
            bump(toPackage, pt, 1);
        }
        for (final int s : m_inNodes[v]) {
            final int ps = m_pkgOfNode[s];
            bump(ps, from, -1);
            bump(ps, toPackage, 1);
        }
        // Undoing a move is a move back to the saved package, because the edge counts are exact
        // integers, not flags.
        m_packageSize[from]--;
        m_packageSize[toPackage]++;
        m_pkgOfNode[v] = toPackage;
    }

    private static long cyclicity(final List<Set<Integer>> groups) {
        long out = 0;
        for (final Set<Integer> group : groups)
            out += (long) group.size() * group.size();
        return out;
    }

    /**
     * Locality groups of the subgraph induced by {@code members}: intersection of forward and
     * backward reachability from an arbitrary seed.
     */
    private List<Set<Integer>> localGroups(final Set<Integer> members) {
        final List<Set<Integer>> out = new ArrayList<>();
        final Set<Integer> remaining = new LinkedHashSet<>(members);
        while (!remaining.isEmpty()) {
            final int seed = remaining.iterator().next();
            final Set<Integer> forward = reachable(seed, members, true);
            final Set<Integer> backward = reachable(seed, members, false);
            // Packages both reachable from the seed and able to reach it form the seed's strongly
            // connected group within the members.
            forward.retainAll(backward);
            // The seed is added explicitly because reachability only records it when a cycle
            // returns to it.
            forward.add(seed);
            remaining.removeAll(forward);
            // A singleton is still removed from remaining, so every package is seeded at most
            // once.
            if (forward.size() >= 2) // singletons are no cycle
                out.add(forward);
        }
        return out;
    }

    private Set<Integer> reachable(
            final int seed, final Set<Integer> within, final boolean forward) {
        final Set<Integer> seen = new LinkedHashSet<>();
        final List<Integer> stack = new ArrayList<>();
        stack.add(seed);
        while (!stack.isEmpty()) {
            final int v = stack.remove(stack.size() - 1);
            if (forward) {
                for (final int t : m_pairs.get(v).keySet())
                    if (within.contains(t) && seen.add(t))
                        stack.add(t);
            } else {
                // Backward steps scan every member for a pair entry, because the pair map stores
                // only forward keys.
                for (final int s : within)
                    if (m_pairs.get(s).containsKey(v) && seen.add(s))
                        stack.add(s);
            }
        }
        return seen;
    }

    /** Iterative Tarjan over the package pair map; components with at least two packages. */
    private List<Set<Integer>> cycleGroups() {
        final int n = m_packageNames.length;
        final int[] indexOf = new int[n], lowOf = new int[n];
        final boolean[] onStack = new boolean[n];
        Arrays.fill(indexOf, -1);
        final int[] stack = new int[n];
        int sp = 0;
        // Explicit DFS stacks replace recursion: one frame per stack depth, so a deep package
        // chain (bounded only by the package count) cannot overflow the JVM stack.
        final int[] frameNode = new int[n + 1];
        final int[] frameCursor = new int[n + 1];
        final List<List<Integer>> successors = new ArrayList<>(n);
        // The successors are snapshotted so that the cursor indices stay valid while the walk
        // runs.
        for (int v = 0; v < n; v++) successors.add(new ArrayList<>(m_pairs.get(v).keySet()));
        final List<Set<Integer>> components = new ArrayList<>();
        int clock = 0;
        for (int root = 0; root < n; root++) {
            if (indexOf[root] != -1) continue;
            int depth = 0;
            frameNode[0] = root;
            frameCursor[0] = 0;
            indexOf[root] = lowOf[root] = clock++;
            stack[sp++] = root;
            onStack[root] = true;
            while (depth >= 0) {
                final int v = frameNode[depth];
                final List<Integer> targets = successors.get(v);
                if (frameCursor[depth] < targets.size()) {
                    final int w = targets.get(frameCursor[depth]++);
                    if (indexOf[w] == -1) {
                        indexOf[w] = lowOf[w] = clock++;
                        stack[sp++] = w;
                        onStack[w] = true;
                        depth++;
                        frameNode[depth] = w;
                        frameCursor[depth] = 0;
                    } else if (onStack[w]) {
                        lowOf[v] = Math.min(lowOf[v], indexOf[w]);
                    }
                } else {
                    // A root whose low link equals its index closes a component. Only components
                    // of two or more packages count, because self-pairs never exist.
                    if (lowOf[v] == indexOf[v]) {
                        final Set<Integer> component = new LinkedHashSet<>();
                        int w;
                        do {
                            w = stack[--sp];
                            onStack[w] = false;
                            component.add(w);
                        } while (w != v);
                        if (component.size() >= 2) components.add(component);
                    }
                    depth--;
                    // The child's low link is propagated to the parent when the child frame pops,
                    // which replaces the post-recursion step of recursive Tarjan.
                    if (depth >= 0) lowOf[frameNode[depth]] = Math.min(lowOf[frameNode[depth]], lowOf[v]);
                }
            }
        }
        return components;
    }
}
