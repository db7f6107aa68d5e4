package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result of a baseline removal: which baselines were deleted, which were skipped
 * and why, plus the updated inventory.
 */
public record RemovedBaselinesResult(List<String> removed, List<Skipped> skipped, BaselinesResult result) {

   /**
    * A baseline that could not be removed, with the reason.
    */
   public record Skipped(String name, String reason) {
   }
}
