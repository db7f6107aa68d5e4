package com.landavex.mcp.analyzer.model;

import com.landavex.mcp.sourceanalysis.CycleAnalyzer;

/**
 * An analyzed cycle annotated with baseline tolerance.
 *
 * @param cycle the analyzed cycle
 * @param tolerated whether the cycle is tolerated by the active baseline
 * @param reason the baseline's reason for tolerating it
 */
public record AssessedCycle(CycleAnalyzer.Cycle cycle, boolean tolerated, String reason)
{
}
