package com.landavex.mcp.analyzer.model;

import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One state of the project: model, arc violations, and both cycle granularities.
 *
 * @param model the parsed architecture model
 * @param violations arc violations
 * @param cycles component and package cycle assessments
 * @param duplicateFqns FQNs that identify several components
 * @param scope the recorded source roots per module
 */
public record ProjectSnapshot(Model model, List<Violation> violations, CyclesAssessment cycles,
      List<DuplicateFqn> duplicateFqns, Map<String, List<String>> scope)
{
   /**
    * Null duplicates or scope become empty collections, so callers never need a null check on
    * these two fields.
    */
   public ProjectSnapshot
   {
      duplicateFqns = duplicateFqns == null ? List.of() : duplicateFqns;
      scope = scope == null ? Map.of() : scope;
   }

   /** Convenience constructor without duplicates or scope. */
   public ProjectSnapshot(Model model, List<Violation> violations, CyclesAssessment cycles)
   {
      this(model, violations, cycles, List.of(), Map.of());
   }

   /** Convenience constructor without scope. */
   public ProjectSnapshot(Model model, List<Violation> violations, CyclesAssessment cycles, List<DuplicateFqn> duplicateFqns)
   {
      this(model, violations, cycles, duplicateFqns, Map.of());
   }

   /** A detected scope drift against {@code current}, or null (none recorded or no drift). */
   public String scopeDrift(Map<String, List<String>> current)
   {
      return scopeDrift(scope, current);
   }

   /**
    * Detects drift between a recorded scope and a current one: modules no longer
    * configured, or whose source roots moved. A superset is NOT drift.
    * Null if there is no drift or nothing to compare.
    */
   public static String scopeDrift(Map<String, List<String>> recorded, Map<String, List<String>> current)
   {
      var rec = recorded == null ? Map.<String, List<String>>of() : recorded;
      var cur = current == null ? Map.<String, List<String>>of() : current;
      // An empty side on either end means nothing was recorded or nothing is configured, which is
      // reported as no drift rather than as every module removed.
      if (rec.isEmpty() || cur.isEmpty())
         return null;

      var removed = new ArrayList<String>();
      var moved = new ArrayList<String>();
      // Only recorded modules are visited, so modules added since recording never count as drift.
      rec.forEach((module, roots) -> {
         var now = cur.get(module);
         if (now == null)
            removed.add(module);
         else if (!now.equals(roots))
            moved.add(module + " (was " + roots + ", now " + now + ")");
      });
      if (removed.isEmpty() && moved.isEmpty())
         return null;

      var drift = new StringBuilder();
      if (!removed.isEmpty())
         drift.append("modules no longer configured: ").append(removed);
      if (!moved.isEmpty())
         drift.append(drift.isEmpty() ? "" : "; ").append("modules whose source roots moved: ").append(moved);
      return drift.toString();
   }
}
