package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * The cycle containing a node, with the cut proposed to break it.
 *
 * @param node the node the cycle was looked up for
 * @param granularity the granularity of the analysis
 * @param inCycle whether the node lies in a cycle at all
 * @param tolerated whether the cycle is tolerated by the active baseline
 * @param size number of nodes in the cycle
 * @param strategy how the cut was derived, or {@code NOT_IN_CYCLE}
 * @param exact whether the cut is proven minimal
 * @param ballOfMud whether the cycle is classified as a ball of mud
 * @param cyclicityBefore Σ nodes² of this cycle before the cut
 * @param cyclicityAfter the same after the cut
 * @param improvementFraction relative improvement achieved by the cut
 * @param breaksWithViolationsAlone whether severing the arc violations alone already
 *           dissolves the cycle
 * @param violationCuts cut relations that are arc violations
 * @param additionalCuts cut relations that are not violations
 * @param remainingClusters the cycle groups remaining after the cut
 * @param packageStep the package-level consequences of the cut, or null
 */
public record AnalyzeCycleResult(String node, String granularity, boolean inCycle, boolean tolerated, int size,
      String strategy, boolean exact, boolean ballOfMud, long cyclicityBefore, long cyclicityAfter,
      double improvementFraction, boolean breaksWithViolationsAlone, List<CutEdge> violationCuts,
      List<CutEdge> additionalCuts, List<Cluster> remainingClusters, PackageStep packageStep) {

   /**
    * The package-level consequences of a component cut: the relations involved, the
    * package cyclicity before and after, the remaining package cycles, and an
    * alternative cut.
    */
   public record PackageStep(List<CutEdge> relations, long packageCyclicityBefore, long packageCyclicityAfter,
         List<Cluster> remainingPackageCycles, boolean residueContained, Alternative alternative) {
   }

   /**
    * An alternative cut with its outcome.
    */
   public record Alternative(String strategy, int relations, int sites, long componentCyclicityAfter,
         long packageCyclicityAfter, List<Cluster> remainingPackageCycles, boolean residueContained) {
   }

   /**
    * A cut relation. {@code from}/{@code to} are components or packages depending on
    * the granularity, so the same structure serves both.
    */
   public record CutEdge(String from, String to, int sites, boolean violation, List<String> kinds, List<Integer> lines, List<ComponentDep> components) {
   }

   /**
    * An underlying component dependency of a cut relation.
    */
   public record ComponentDep(String from, String to, List<Integer> lines) {
   }

   /**
    * One cycle group remaining after the cut.
    */
   public record Cluster(int size, List<String> nodes) {
   }

   /**
    * Result for a node that is in no cycle.
    */
   public static AnalyzeCycleResult notInCycle(String node, String granularity) {
      // A node outside any cycle reports the trivial cut as exact, with zero cyclicity before and
      // after, zero improvement, empty cut and cluster lists, and no package step.
      return new AnalyzeCycleResult(node, granularity, false, false, 0, "NOT_IN_CYCLE", true, false, 0, 0, 0.0,
            false, List.of(), List.of(), List.of(), null);
   }
}
