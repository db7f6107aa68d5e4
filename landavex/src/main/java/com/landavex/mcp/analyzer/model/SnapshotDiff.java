package com.landavex.mcp.analyzer.model;

import java.util.List;

/**
 * Architecture movement between two {@link ProjectSnapshot}s: violations, cyclicity on
 * both granularities, and the cycles that formed or dissolved.
 *
 * @param addedViolations violations present now but not in the baseline
 * @param removedViolations violations in the baseline but not now
 * @param componentCyclicity Σ nodes² over non-tolerated cycles, component granularity
 * @param packageCyclicity same metric over non-tolerated package cycles
 * @param componentCycleMembership component cycles that formed or dissolved
 * @param packageCycleMembership the same, over package cycles
 * @param addedDependencies newly introduced dependencies, cycle- and
 *           violation-annotated
 */
public record SnapshotDiff(List<Violation> addedViolations, List<Violation> removedViolations, CyclicityDelta componentCyclicity, CyclicityDelta packageCyclicity,
      CycleMembershipDelta componentCycleMembership, CycleMembershipDelta packageCycleMembership, List<AddedDependency> addedDependencies)
{
}
