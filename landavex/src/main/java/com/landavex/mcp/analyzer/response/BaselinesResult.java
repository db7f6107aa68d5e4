package com.landavex.mcp.analyzer.response;

import com.landavex.mcp.analyzer.model.BaselineDrift;

import java.util.List;

/**
 * Baseline inventory and the currently active baseline.
 *
 * @param activeBaseline the active baseline name
 * @param baselines all baselines
 * @param drifted baselines whose stored revision no longer matches the sources
 */
public record BaselinesResult(String activeBaseline, List<Entry> baselines, List<BaselineDrift> drifted) {

   /**
    * A null drift list becomes empty, so the three-argument and two-argument constructors yield
    * the same shape.
    */
   public BaselinesResult {
      drifted = drifted == null ? List.of() : drifted;
   }

   /**
    * A result without drift entries.
    */
   public BaselinesResult(String activeBaseline, List<Entry> baselines) {
      // Callers that do not compute drift get an empty list, never null.
      this(activeBaseline, baselines, List.of());
   }

   /**
    * One baseline: name and whether it is the active one.
    */
   public record Entry(String name, boolean active) {
   }
}
