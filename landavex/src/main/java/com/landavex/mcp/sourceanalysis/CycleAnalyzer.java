/*
 * Turns the model's dependency edges into a small graph and reports each strongly connected
 * component of two or more nodes as a cycle. analyze builds a component-to-module map, then calls
 * cyclesByNode twice: once with components as nodes and once with packageOf folding them to
 * packages. cyclesByNode filters the edges, records sorted successors and the model edges behind
 * each node pair, and passes the adjacency map to sccs, an iterative Tarjan search. Nodes,
 * dependencies and cycles are all sorted, so the same model gives the same report order.
 */
package com.landavex.mcp.sourceanalysis;

import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Detects cyclic dependencies, expressed as the strongly connected components of the dependency
 * graph.
 *
 * <p>
 * Analysis is done at two granularities: component-level cycles inside a module, and package-level
 * cycles (the same components, folded to their package). Edges into external components and edges
 * between different modules are ignored. Self-dependencies are dropped at both levels.
 */
public final class CycleAnalyzer {

  public record CycleReport(List<Cycle> componentCycles, List<Cycle> packageCycles) {}

  public record Cycle(String module, List<String> nodes, List<CycleDep> deps) {}

  public record CycleDep(String from, String to, List<Model.Edge> witnesses) {}

  public CycleReport analyze(Model model) {
    // Edges whose endpoint is missing from this map are dropped below, so only listed components
    // take part.
    Map<String, String> componentToModule = new HashMap<>();
    for (Model.Component c : model.components()) {
      componentToModule.put(c.componentId(), c.module());
    }
    return new CycleReport(cyclesByNode(model, componentToModule, Function.identity()),
        cyclesByNode(model, componentToModule, CycleAnalyzer::packageOf));
  }

  private static List<Cycle> cyclesByNode(Model model, Map<String, String> componentToModule, Function<String, String> nodeOf) {
    Map<String, Set<String>> adj = new HashMap<>();
    Map<List<String>, List<Model.Edge>> witnesses = new HashMap<>();
    Map<String, String> nodeModule = new HashMap<>();
    for (Model.Edge e : model.edges()) {
      if (e.to().startsWith("External/")) {
        continue;
      }
      String fromMod = componentToModule.get(e.from());
      String toMod = componentToModule.get(e.to());
      if (fromMod == null || toMod == null || !fromMod.equals(toMod)) {
        continue;
      }
      // At package level, two components in one package map to the same node, so their mutual edge
      // becomes a self-loop and is skipped next.
      String from = nodeOf.apply(e.from());
      String to = nodeOf.apply(e.to());
      if (from.equals(to)) {
        continue;
      }
      // A TreeSet keeps successors sorted, which fixes both the DFS order in sccs and the order in
      // which deps are gathered.
      adj.computeIfAbsent(from, k -> new TreeSet<>()).add(to);
      // Several model edges can share one node pair; for example, at package level a/X→b/Y and
      // a/Z→b/W are both filed under [a, b].
      witnesses.computeIfAbsent(List.of(from, to), k -> new ArrayList<>()).add(e);
      nodeModule.put(from, fromMod);
      nodeModule.put(to, toMod);
    }
    List<Cycle> cycles = new ArrayList<>();
    for (List<String> scc : sccs(adj)) {
      // A single node is never a cycle here, because self-edges were already removed.
      if (scc.size() < 2) {
        continue;
      }
      Set<String> inScc = new HashSet<>(scc);
      List<String> nodes = new ArrayList<>(scc);
      nodes.sort(Comparator.naturalOrder());
      List<CycleDep> deps = new ArrayList<>();
      for (String from : nodes) {
        for (String to : adj.getOrDefault(from, Set.of())) {
          if (inScc.contains(to)) {
            deps.add(new CycleDep(from, to, witnesses.getOrDefault(List.of(from, to), List.of())));
          }
        }
      }
      deps.sort(Comparator.comparing(CycleDep::from).thenComparing(CycleDep::to));
      // The module is read from the alphabetically first node; nodes has at least two entries
      // here.
      cycles.add(new Cycle(nodeModule.get(nodes.get(0)), nodes, deps));
    }
    cycles.sort(Comparator.comparing(Cycle::module).thenComparing(c -> c.nodes().get(0)));
    return cycles;
  }

  /**
   * Returns the text before the last slash, so "a/b/C" gives "a/b"; an id with no slash is
   * returned unchanged.
   */
  public static String packageOf(String componentId) {
    int slash = componentId.lastIndexOf('/');
    return slash < 0 ? componentId : componentId.substring(0, slash);
  }

  /**
   * Stands in for one recursive call: started records whether the node has an index, and it keeps
   * the position in the successor list so a resumed frame carries on where it stopped.
   */
  private static final class Frame {
    final String node;
    boolean started;
    Iterator<String> it;

    Frame(String node) {
      this.node = node;
    }
  }

  /** Tarjan's SCC algorithm, iterative (class graphs can be deep). */
  private static List<List<String>> sccs(Map<String, Set<String>> adj) {
    Map<String, Integer> index = new HashMap<>();
    Map<String, Integer> low = new HashMap<>();
    Set<String> onStack = new HashSet<>();
    Deque<String> stack = new ArrayDeque<>();
    List<List<String>> result = new ArrayList<>();
    int[] counter = { 0 };

    // Sinks appear only as successors, so they are added too; sorting fixes the root order.
    Set<String> nodes = new TreeSet<>(adj.keySet());
    for (Set<String> succ : adj.values()) {
      nodes.addAll(succ);
    }
    for (String root : nodes) {
      if (index.containsKey(root)) {
        continue;
      }
      Deque<Frame> call = new ArrayDeque<>();
      call.push(new Frame(root));
      while (!call.isEmpty()) {
        Frame f = call.peek();
        if (!f.started) {
          f.started = true;
          index.put(f.node, counter[0]);
          low.put(f.node, counter[0]);
          counter[0]++;
          stack.push(f.node);
          onStack.add(f.node);
          f.it = adj.getOrDefault(f.node, Set.of()).iterator();
        }
        boolean recursed = false;
        while (f.it.hasNext()) {
          String w = f.it.next();
          // Pushing a frame and breaking out imitates the recursive call; the loop resumes this
          // same iterator once the child finishes.
          if (!index.containsKey(w)) {
            call.push(new Frame(w));
            recursed = true;
            break;
          } else if (onStack.contains(w)) {
            // A successor still on the stack belongs to the current search path's SCC, so its
            // index can lower this node's low link.
            low.put(f.node, Math.min(low.get(f.node), index.get(w)));
          }
        }
        if (recursed) {
          continue;
        }
        // Equal index and low link mark the SCC root; everything above it on the stack forms the
        // component.
        if (low.get(f.node).intValue() == index.get(f.node).intValue()) {
          List<String> component = new ArrayList<>();
          String w;
          do {
            w = stack.pop();
            onStack.remove(w);
            component.add(w);
          } while (!w.equals(f.node));
          result.add(component);
        }
        call.pop();
        if (!call.isEmpty()) {
          Frame parent = call.peek();
          // Mirrors the step after a recursive return: the parent takes the minimum of its low
          // link and the child's.
          low.put(parent.node, Math.min(low.get(parent.node), low.get(f.node)));
        }
      }
    }
    return result;
  }
}
