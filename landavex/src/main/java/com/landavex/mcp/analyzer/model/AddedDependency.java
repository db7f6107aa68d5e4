package com.landavex.mcp.analyzer.model;

import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;

/**
 * One dependency an edit would add, annotated with cycle membership on either
 * granularity and whether it is an arc violation.
 */
public record AddedDependency(
      String from,
      String to,
      boolean isViolation,
      boolean inComponentCycle,
      boolean inPackageCycle,
      List<Model.Edge> edges)
{
   /** Membership on either granularity. */
   public boolean inCycle()
   {
      // True when the edge closes a cycle on either granularity, so a caller can flag it without
      // checking both flags separately.
      return inComponentCycle || inPackageCycle;
   }
}
