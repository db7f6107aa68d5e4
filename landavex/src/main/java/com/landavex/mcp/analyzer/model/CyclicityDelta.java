package com.landavex.mcp.analyzer.model;

/**
 * Before/after cyclicity Σ nodes² of one granularity.
 *
 * @param baseline the value in the baseline snapshot
 * @param current the value now
 */
public record CyclicityDelta(long baseline, long current)
{
   /** Current minus baseline; negative is improvement. */
   public long delta()
   {
      // Baseline 25, current 16 gives -9, an improvement; equal values give zero and neither
      // improved nor regressed.
      return current - baseline;
   }

   /** Whether the metric dropped. */
   public boolean improved()
   {
      return current < baseline;
   }

   /** Whether the metric rose. */
   public boolean regressed()
   {
      return current > baseline;
   }
}
