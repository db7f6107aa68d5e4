package com.landavex.mcp.analyzer.response;

/**
 * Status of a component location entry.
 */
public enum ComponentLocationStatus {
    /**
     * Statuses of one per-file component location entry.
     */
    ASSIGNED,
    UNASSIGNED_KNOWN,
    UNASSIGNED_UNKNOWN
}
