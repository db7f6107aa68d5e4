package com.landavex.mcp.arcengine.result;

/** The per-file verdict on whether a dependency may exist. */
public enum VerdictStatus {

  /** The dependency is allowed. */
  ALLOWED,

  /** The file does not constrain the dependency. */
  UNCONSTRAINED,

  /** The dependency is denied by the rules. */
  DENIED_BY_RULES,

  /** The dependency is denied because there is no route through a connector or interface. */
  DENIED_NO_ROUTE,

  /** The dependency is denied because the source end is deprecated. */
  DENIED_BY_FROM_DEPRECATED,

  /** The dependency is denied because the target end is deprecated. */
  DENIED_BY_TO_DEPRECATED,

  /** The dependency is denied because both ends are deprecated. */
  DENIED_BY_BOTH_DEPRECATED;

  /** @return true when the state allows the dependency (allowed or unconstrained). */
  public boolean isAllowed() {
    // Unconstrained counts as allowed, so a file that says nothing about a dependency never denies
    // it. Every DENIED_* value returns false.
    return this == ALLOWED || this == UNCONSTRAINED;
  }
}
