package com.landavex.mcp.analyzer.response;

/**
 * Status for list_reachable_components.
 */
public enum ReachableStatus {
    /**
     * Per-file reachability status; unlike component locations there is no known/unknown split.
     */
    ASSIGNED,
    UNASSIGNED
}
