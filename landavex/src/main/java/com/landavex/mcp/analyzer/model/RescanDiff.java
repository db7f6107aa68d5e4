package com.landavex.mcp.analyzer.model;

/**
 * What a {@code rescan_sources} call changed: against the previous rescan and against
 * the session baseline.
 *
 * @param sinceLastRescan movement relative to the previous call
 * @param sinceSessionBaseline movement relative to the session baseline
 */
public record RescanDiff(SnapshotDiff sinceLastRescan, SnapshotDiff sinceSessionBaseline)
{
}
