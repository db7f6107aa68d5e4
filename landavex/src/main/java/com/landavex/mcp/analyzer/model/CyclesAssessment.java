package com.landavex.mcp.analyzer.model;

import java.util.List;

/**
 * Both cycle granularities of a snapshot, each with its own cyclicity.
 *
 * @param componentCycles cycle groups over the component graph
 * @param packageCycles cycle groups over the package graph
 */
public record CyclesAssessment(List<AssessedCycle> componentCycles, List<AssessedCycle> packageCycles)
{
   /**
    * Cyclicity: Σ nodes² over the NON-tolerated cycles only.
    * Tolerated cycles are reported but do not move the score.
    */
   private static long cyclicity(List<AssessedCycle> cycles)
   {
      // An empty list, or one holding only tolerated cycles, yields zero.
      var sum = 0L;
      for (var assessed : cycles)
         if (!assessed.tolerated())
         {
            // Widened to long before squaring so large cycles cannot overflow int; a 3-node and a
            // 4-node cycle give 9 + 16 = 25.
            long n = assessed.cycle().nodes().size();
            sum += n * n;
         }

      return sum;
   }

   /** The component cyclicity. */
   public long componentCyclicity()
   {
      return cyclicity(componentCycles);
   }

   /** The package cyclicity. */
   public long packageCyclicity()
   {
      return cyclicity(packageCycles);
   }
}
