package com.landavex.mcp.analyzer.model;

import java.util.List;

/**
 * Cycles that appeared or disappeared between two snapshots, together with the
 * tolerated ones among them.
 *
 * @param added cycles that are new in the current snapshot
 * @param removed cycles of the baseline that no longer exist
 * @param toleratedAdded the added cycles that are tolerated
 * @param toleratedRemoved the removed cycles that were tolerated
 */
public record CycleMembershipDelta(List<String> added, List<String> removed, List<String> toleratedAdded,
      List<String> toleratedRemoved)
{
}
