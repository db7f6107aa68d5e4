package com.landavex.mcp.sourceanalysis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Break formulas for strongly connected components. A strongly connected component of n nodes has
 * at most n(n-1) dependencies. Two strategies reduce the cyclicity—the sum of the squared sizes of
 * the remaining SCCs:
 *
 * <ul>
 * <li>BREAK—minimum-weight dependency cuts (minimum-weight feedback arc set).</li>
 * <li>SPLIT—a spectral bisection into two new SCCs, when the SCC is too large for an exact cut.
 * The split plan reports the achieved improvement.</li>
 * </ul>
 *
 * <p>
 * Exact minimum-weight feedback arc set is used for residual SCCs up to the break threshold (at most
 * {@link #MAX_EXACT_NODES} nodes); beyond that the SCC is split spectrally, which is not guaranteed
 * to be optimal.
 */
public final class CycleBreaker {

  /** Default largest SCC size for which an exact minimum-weight feedback arc set is computed. */
  public static final int DEFAULT_BREAK_THRESHOLD = 16;
  /**
   * Hard cap on the break threshold: Held–Karp allocates 2^n-entry arrays, and 2^18 longs plus
   * ints is about 3 MB.
   */
  static final int MAX_EXACT_NODES = 18;

  /**
   * Cost multiplier for cutting a dependency between two nodes of the same group; the extra cost is
   * capped by {@link #MAX_INTRA_GROUP_CUT_SURCHARGE}.
   */
   static final int INTRA_GROUP_CUT_PENALTY = 4;
  /**
   * Example: weight 5 costs min(20, 35) = 20; weight 20 costs min(80, 50) = 50, so heavy edges get
   * at most +30.
   */
  static final int MAX_INTRA_GROUP_CUT_SURCHARGE = 30;

   /**
    * Violation-only improvement and spectral improvement are both accepted at this fraction of the
    * starting cyclicity.
    */
   static final double GOOD_SPLIT_IMPROVEMENT = .2;

  public enum Strategy {
    /** Not part of any cycle. */
    NOT_IN_CYCLE,
    /** Cutting the violations alone breaks the cycle or improves the cyclicity enough. */
    VIOLATIONS_ONLY,
    /** Exact minimum-weight cut set makes the residual SCC acyclic. */
    BREAK,
    /** The residual SCC is too large for an exact cut: spectral bisection; reports the achieved improvement. */
    SPLIT
  }

  public record Plan(boolean inCycle, Strategy strategy, boolean exact, int sccSize, long cyclicityBefore,
      long cyclicityAfter, List<WeightedDigraph.Edge> violationCuts, List<WeightedDigraph.Edge> additionalCuts,
      List<List<String>> remainingClusters, boolean bruteForced) {

    public boolean breaksWithViolationsAlone() {
      return strategy == Strategy.VIOLATIONS_ONLY;
    }

    public double improvementFraction() {
      // Zero when nothing was cyclic, which avoids dividing by zero. Example: before 25 (SCC of
      // 5), after 9, gives 0.64.
      return cyclicityBefore == 0 ? 0 : (double) (cyclicityBefore - cyclicityAfter) / cyclicityBefore;
    }

    static Plan notInCycle() {
      return new Plan(false, Strategy.NOT_IN_CYCLE, true, 0, 0, 0, List.of(), List.of(), List.of(), false);
    }
  }

  public Plan analyze(WeightedDigraph graph, String node) {
    return analyze(graph, node, DEFAULT_BREAK_THRESHOLD, null);
  }

  public Plan analyze(WeightedDigraph graph, String node, int breakThreshold) {
    return analyze(graph, node, breakThreshold, null);
  }

public Plan analyze(WeightedDigraph graph, String node, Function<String, Object> groupOf) {
    return analyze(graph, node, DEFAULT_BREAK_THRESHOLD, groupOf);
  }

  public Plan analyze(WeightedDigraph graph, String node, int breakThreshold, Function<String, Object> groupOf) {
    // Callers cannot raise the exact search above MAX_EXACT_NODES, whatever breakThreshold they
    // pass.
    int threshold = Math.min(breakThreshold, MAX_EXACT_NODES);
    ToLongFunction<WeightedDigraph.Edge> cost = costFunction(groupOf);
    List<String> containing = sccContaining(graph, node);
    if (containing == null || containing.size() < 2) {
      return Plan.notInCycle();
    }
    WeightedDigraph scc = graph.inducedOn(new HashSet<>(containing));
    // Cyclicity is the sum of squared SCC sizes; here there is one SCC, so it is size squared.
    long cyclicityBefore = (long) containing.size() * containing.size();

    // Violation edges are always cut first; only the SCC of node left after removing them is
    // treated further.
    List<WeightedDigraph.Edge> violationCuts = scc.edges().stream().filter(WeightedDigraph.Edge::violation).toList();
    WeightedDigraph residual = scc.withoutViolations();
    List<String> containingResidual = sccContaining(residual, node);
    // A null here means node dropped out of every SCC, which is treated as size 1, i.e. acyclic.
    int residualSize = containingResidual == null ? 1 : containingResidual.size();
    double violationOnlyImprovement = (double) (cyclicityBefore - cyclicityAfter(residual, List.of()))
        / cyclicityBefore;

    List<WeightedDigraph.Edge> additionalCuts;
    Strategy strategy;
    boolean bruteForced = false;
    // Even if a residual cycle remains, a good enough improvement from violations alone stops
    // further cuts.
    if (residualSize < 2 || violationOnlyImprovement >= GOOD_SPLIT_IMPROVEMENT) {
      additionalCuts = List.of();
      strategy = Strategy.VIOLATIONS_ONLY;
    } else {
      WeightedDigraph target = residual.inducedOn(new HashSet<>(containingResidual));
      if (residualSize <= threshold) {
        additionalCuts = minWeightFeedbackArcSet(target, cost);
        strategy = Strategy.BREAK;
      } else {
        Split split = bestSplit(target, cost, GOOD_SPLIT_IMPROVEMENT);
        additionalCuts = split.cuts();
        bruteForced = split.bruteForced();
        strategy = Strategy.SPLIT;
      }
    }
    Set<WeightedDigraph.Edge> allCuts = new HashSet<>(violationCuts);
    allCuts.addAll(additionalCuts);
    // Cyclicity after is recomputed over the whole original SCC with all cuts removed, not only
    // the residual SCC of node, so other residual cycles count too.
    List<List<String>> afterSccs = stronglyConnectedComponents(scc.without(allCuts));
    long cyclicityAfter = 0;
    List<List<String>> remaining = new ArrayList<>();
    for (List<String> component : afterSccs) {
      if (component.size() >= 2) {
        cyclicityAfter += (long) component.size() * component.size();
        remaining.add(component);
      }
    }
    // Only SPLIT is heuristic; VIOLATIONS_ONLY counts as exact even when cycles remain.
    boolean exact = strategy != Strategy.SPLIT;
    return new Plan(true, strategy, exact, containing.size(), cyclicityBefore, cyclicityAfter, violationCuts,
        additionalCuts, remaining, bruteForced);
  }

  private static ToLongFunction<WeightedDigraph.Edge> costFunction(Function<String, Object> groupOf) {
    if (groupOf == null) {
      return WeightedDigraph.Edge::weight;
    }
    // Intra-group edges cost more, so cuts prefer dependencies that cross groups. A null group on
    // both ends counts as the same group.
    return edge -> {
      long weight = edge.weight();
      if (Objects.equals(groupOf.apply(edge.from()), groupOf.apply(edge.to()))) {
        return Math.min(weight * INTRA_GROUP_CUT_PENALTY, weight + MAX_INTRA_GROUP_CUT_SURCHARGE);
      }
      return weight;
    };
  }

  /**
   * The strongly connected component of {@code node} in {@code graph}, or null if the node is not
   * part of the graph.
   */
  private List<String> sccContaining(WeightedDigraph graph, String node) {
    for (List<String> component : stronglyConnectedComponents(graph)) {
      if (component.contains(node)) {
        return component;
      }
    }
    return null;
  }

  /**
   * Minimum-weight feedback arc set: an order search finding a node ordering that minimizes the
   * backward edge weight; the backward edges are the cut. Held–Karp over subsets, O(2^n · n²)—only
   * called for SCCs ≤ MAX_EXACT_NODES.
   */
  List<WeightedDigraph.Edge> minWeightFeedbackArcSet(WeightedDigraph graph, ToLongFunction<WeightedDigraph.Edge> cost) {
    List<String> nodes = graph.nodes();
    int n = nodes.size();
    if (n <= 1) {
      return List.of();
    }
    Map<String, Integer> index = new HashMap<>();
    for (int i = 0; i < n; i++) {
      index.put(nodes.get(i), i);
    }
    long[][] weight = new long[n][n];
    for (WeightedDigraph.Edge edge : graph.edges()) {
      // Parallel edges between the same pair add up their costs.
      weight[index.get(edge.from())][index.get(edge.to())] += cost.applyAsLong(edge);
    }
    int full = (1 << n) - 1;
    long[] dp = new long[1 << n];
    int[] last = new int[1 << n];
    Arrays.fill(dp, Long.MAX_VALUE);
    dp[0] = 0;
    // dp[mask] is the least backward weight for placing the nodes in mask first; v is the last of
    // them, so edges from v to earlier nodes are backward. Subsets are visited in increasing
    // numeric order, so prev < mask is always solved before mask.
    for (int mask = 1; mask <= full; mask++) {
      for (int v = 0; v < n; v++) {
        if ((mask & (1 << v)) == 0) {
          continue;
        }
        int prev = mask ^ (1 << v);
        if (dp[prev] == Long.MAX_VALUE) {
          continue;
        }
        long backWeight = 0;
        for (int rest = prev; rest != 0;) {
          int u = Integer.numberOfTrailingZeros(rest);
          rest &= rest - 1;
          backWeight += weight[v][u];
        }
        long candidate = dp[prev] + backWeight;
        if (candidate < dp[mask]) {
          dp[mask] = candidate;
          last[mask] = v;
        }
      }
    }
    int[] position = new int[n];
    int mask = full;
    // Walks last[] back from the full set to rebuild the order, assigning positions from the end.
    for (int pos = n - 1; pos >= 0; pos--) {
      int v = last[mask];
      position[v] = pos;
      mask ^= 1 << v;
    }
    List<WeightedDigraph.Edge> fas = new ArrayList<>();
    for (WeightedDigraph.Edge edge : graph.edges()) {
      // Edges that point backward in the optimal order form the cut; removing them leaves an
      // acyclic graph.
      if (position[index.get(edge.from())] > position[index.get(edge.to())]) {
        fas.add(edge);
      }
    }
    return fas;
  }

  record Split(List<WeightedDigraph.Edge> cuts, boolean bruteForced) {
  }

  /**
   * Bisection into two new SCCs: the spectral sweep when it improves the cyclicity by at least
   * {@code minSpectralImprovement}; otherwise the better of the spectral split and the contiguous
   * bisection.
   */
  Split bestSplit(WeightedDigraph scc, ToLongFunction<WeightedDigraph.Edge> cost, double minSpectralImprovement) {
    List<WeightedDigraph.Edge> spectral = ratioCutSplit(scc, cost);
    long before = (long) scc.size() * scc.size();
    // Only an empty graph gets here, which avoids dividing by zero.
    if (before == 0) {
      return new Split(spectral, false);
    }
    double spectralImprovement = (double) (before - cyclicityAfter(scc, spectral)) / before;
    if (spectralImprovement >= minSpectralImprovement) {
      return new Split(spectral, false);
    }
    List<WeightedDigraph.Edge> bisection = bisect(scc, cost);
    double bisectionImprovement = (double) (before - cyclicityAfter(scc, bisection)) / before;
    List<WeightedDigraph.Edge> chosen = bisectionImprovement > spectralImprovement ? bisection : spectral;
    // bruteForced marks that the fallback comparison was used, even when spectral still wins.
    return new Split(chosen, true);
  }

  /** Contiguous bisection: the split minimizing the actual cut cost with both halves ≥ 40 %. */
  List<WeightedDigraph.Edge> bisect(WeightedDigraph graph, ToLongFunction<WeightedDigraph.Edge> cost) {
    List<String> order = spectralOrder(graph);
    int n = order.size();
    Map<String, Integer> position = new HashMap<>();
    for (int i = 0; i < n; i++) {
      position.put(order.get(i), i);
    }
    // Difference array: a backward edge from position pu to pv crosses every split p in (pv, pu],
    // so adding at pv+1 and subtracting at pu+1 gives the cut weight for each p after a prefix
    // sum.
    long[] diff = new long[n + 2];
    for (WeightedDigraph.Edge edge : graph.edges()) {
      int pu = position.get(edge.from());
      int pv = position.get(edge.to());
      if (pu > pv) {
        long c = cost.applyAsLong(edge);
        diff[pv + 1] += c;
        diff[pu + 1] -= c;
      }
    }
    long running = 0;
    // With n = 10 the allowed split positions are 4..6. bestP defaults to n/2 if no position
    // qualifies.
    int lo = Math.max(1, (int) Math.round(0.4 * n));
    int hi = Math.min(n - 1, (int) Math.round(0.6 * n));
    long bestCut = Long.MAX_VALUE;
    int bestP = n / 2;
    for (int p = 1; p < n; p++) {
      running += diff[p];
      if (p >= lo && p <= hi && running < bestCut) {
        bestCut = running;
        bestP = p;
      }
    }
    List<WeightedDigraph.Edge> cut = new ArrayList<>();
    for (WeightedDigraph.Edge edge : graph.edges()) {
      // Only backward edges crossing the boundary are cut; forward edges stay, so the prefix
      // cannot be reached back from the suffix.
      if (position.get(edge.to()) < bestP && position.get(edge.from()) >= bestP) {
        cut.add(edge);
      }
    }
    return cut;
  }

  /** Cyclicity of the SCCs that remain after removing {@code cut} from {@code graph}. */
  private long cyclicityAfter(WeightedDigraph graph, List<WeightedDigraph.Edge> cut) {
    long cyclicity = 0;
    for (List<String> component : stronglyConnectedComponents(graph.without(cut))) {
      if (component.size() >= 2) {
        cyclicity += (long) component.size() * component.size();
      }
    }
    return cyclicity;
  }

  /**
   * Optimal sweep cut of the spectral order (ratio cut): the prefix/suffix split maximizing
   * 2·|S|·|V∖S|/cut. The cut consists of the backward edges crossing the split, so after removing
   * them no edge leads from the suffix back into the prefix and the two halves fall into separate
   * SCCs. Returns empty if no split position has a positive cut cost.
   */
  List<WeightedDigraph.Edge> ratioCutSplit(WeightedDigraph graph, ToLongFunction<WeightedDigraph.Edge> cost) {
    List<String> order = spectralOrder(graph);
    int n = order.size();
    Map<String, Integer> position = new HashMap<>();
    for (int i = 0; i < n; i++) {
      position.put(order.get(i), i);
    }
    long[] diff = new long[n + 2];
    for (WeightedDigraph.Edge edge : graph.edges()) {
      int pu = position.get(edge.from());
      int pv = position.get(edge.to());
      if (pu > pv) {
        long c = cost.applyAsLong(edge);
        diff[pv + 1] += c;
        diff[pu + 1] -= c;
      }
    }
    long[] cutWeight = new long[n];
    long running = 0;
    for (int p = 1; p < n; p++) {
      running += diff[p];
      cutWeight[p] = running;
    }
    double bestRatio = -1;
    int bestP = -1;
    for (int p = 1; p < n; p++) {
      long cutCost = cutWeight[p];
      // Splits with no crossing backward weight are skipped so the ratio never divides by zero.
      if (cutCost <= 0) {
        continue;
      }
      // Example: n = 10, p = 5 and cut 5 give 2·5·5/5 = 10; balanced, cheap splits score highest.
      double ratio = 2.0 * p * (n - p) / cutCost;
      if (ratio > bestRatio) {
        bestRatio = ratio;
        bestP = p;
      }
    }
    if (bestP < 0) {
      return List.of();
    }
    List<WeightedDigraph.Edge> cut = new ArrayList<>();
    for (WeightedDigraph.Edge edge : graph.edges()) {
      if (position.get(edge.to()) < bestP && position.get(edge.from()) >= bestP) {
        cut.add(edge);
      }
    }
    return cut;
  }

  /**
   * Fiedler vector of the Laplacian of the symmetrised graph, approximated by deflated power
   * iteration—no external dependencies. The split needs only the order of the Fiedler vector, not
   * its accuracy.
   */
  private List<String> spectralOrder(WeightedDigraph graph) {
    List<String> nodes = graph.nodes();
    int n = nodes.size();
    Map<String, Integer> id = new HashMap<>();
    for (int i = 0; i < n; i++) {
      id.put(nodes.get(i), i);
    }
    List<Map<Integer, Double>> sym = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      sym.add(new HashMap<>());
    }
    for (WeightedDigraph.Edge edge : graph.edges()) {
      int i = id.get(edge.from());
      int j = id.get(edge.to());
      if (i == j) {
        continue;
      }
      // Edge direction is dropped and weights are summed both ways. Raw weights are used here, not
      // group costs.
      sym.get(i).merge(j, (double) edge.weight(), Double::sum);
      sym.get(j).merge(i, (double) edge.weight(), Double::sum);
    }
    int[][] neighbour = new int[n][];
    double[][] weight = new double[n][];
    double[] degree = new double[n];
    double maxDegree = 0;
    for (int i = 0; i < n; i++) {
      Map<Integer, Double> row = sym.get(i);
      neighbour[i] = new int[row.size()];
      weight[i] = new double[row.size()];
      int k = 0;
      for (Map.Entry<Integer, Double> entry : row.entrySet()) {
        neighbour[i][k] = entry.getKey();
        weight[i][k] = entry.getValue();
        degree[i] += entry.getValue();
        k++;
      }
      maxDegree = Math.max(maxDegree, degree[i]);
    }
    // The shift exceeds L's largest eigenvalue, at most 2·maxDegree, so M = shift·I − L stays
    // positive definite and power iteration finds its top eigenvectors.
    double shift = 2 * maxDegree + 1;
    double[] x = new double[n];
    for (int i = 0; i < n; i++) {
      // A fixed, non-constant start vector keeps the result deterministic.
      x[i] = Math.sin(0.7 * (i + 1));
    }
    deflateAndNormalise(x);
    double[] next = new double[n];
    // The iteration count is fixed at 120; the exact convergence is not needed for an ordering.
    for (int iteration = 0; iteration < 120; iteration++) {
      for (int i = 0; i < n; i++) {
        double sum = (shift - degree[i]) * x[i];
        int[] nb = neighbour[i];
        double[] w = weight[i];
        for (int k = 0; k < nb.length; k++) {
          sum += w[k] * x[nb[k]];
        }
        next[i] = sum;
      }
      double[] swap = x;
      x = next;
      next = swap;
      // Deflating every step stops the constant eigenvector (L's zero eigenvalue) from taking over
      // again.
      if (!deflateAndNormalise(x)) {
        break;
      }
    }
    // M = shift·I − L reverses the eigenvalue order of L; deflating the constant vector makes the
    // eigenvector of the second-largest eigenvalue of M the requested Fiedler vector.
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = i;
    }
    double[] fiedler = x;
    Arrays.sort(order, (a, b) -> Double.compare(fiedler[a], fiedler[b]));
    List<String> result = new ArrayList<>(n);
    for (int i : order) {
      result.add(nodes.get(i));
    }
    return result;
  }

  /** Removes the mean (constant-vector component) and normalizes; false on a degenerate zero. */
  private static boolean deflateAndNormalise(double[] x) {
    double mean = 0;
    for (double v : x) {
      mean += v;
    }
    mean /= x.length;
    double norm = 0;
    for (int i = 0; i < x.length; i++) {
      x[i] -= mean;
      norm += x[i] * x[i];
    }
    norm = Math.sqrt(norm);
    // A vector that is almost constant has no direction left to normalise, so iteration stops.
    if (norm < 1e-12) {
      return false;
    }
    for (int i = 0; i < x.length; i++) {
      x[i] /= norm;
    }
    return true;
  }

  /**
   * Iterative Tarjan with eager frame setup. The components come out in reverse topological order
   * of the condensation.
   */
  List<List<String>> stronglyConnectedComponents(WeightedDigraph graph) {
    Map<String, Integer> index = new HashMap<>();
    Map<String, Integer> low = new HashMap<>();
    Set<String> onStack = new HashSet<>();
    Deque<String> stack = new ArrayDeque<>();
    List<List<String>> result = new ArrayList<>();
    int[] counter = { 0 };
    for (String root : graph.nodes()) {
      if (index.containsKey(root)) {
        continue;
      }
      Deque<Frame> call = new ArrayDeque<>();
      call.push(new Frame(root, graph.outgoing(root).iterator()));
      index.put(root, counter[0]);
      low.put(root, counter[0]);
      counter[0]++;
      stack.push(root);
      onStack.add(root);
      while (!call.isEmpty()) {
        Frame frame = call.peek();
        boolean recursed = false;
        while (frame.edges.hasNext()) {
          String to = frame.edges.next().to();
          if (!index.containsKey(to)) {
            index.put(to, counter[0]);
            low.put(to, counter[0]);
            counter[0]++;
            stack.push(to);
            onStack.add(to);
            call.push(new Frame(to, graph.outgoing(to).iterator()));
            recursed = true;
            break;
          } else if (onStack.contains(to)) {
            low.put(frame.node, Math.min(low.get(frame.node), index.get(to)));
          }
        }
        if (recursed) {
          continue;
        }
        if (low.get(frame.node).intValue() == index.get(frame.node).intValue()) {
          List<String> component = new ArrayList<>();
          String w;
          do {
            w = stack.pop();
            onStack.remove(w);
            component.add(w);
          } while (!w.equals(frame.node));
          result.add(component);
        }
        call.pop();
        if (!call.isEmpty()) {
          Frame parent = call.peek();
          low.put(parent.node, Math.min(low.get(parent.node), low.get(frame.node)));
        }
      }
    }
    return result;
  }

  private static final class Frame {
    final String node;
    final Iterator<WeightedDigraph.Edge> edges;

    Frame(String node, Iterator<WeightedDigraph.Edge> edges) {
      this.node = node;
      this.edges = edges;
    }
  }
}
