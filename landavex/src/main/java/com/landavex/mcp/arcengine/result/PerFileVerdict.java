package com.landavex.mcp.arcengine.result;

/**
 * The verdict for the dependency against one architecture file.
 *
 * @param archFile the source {@code .arc} file
 * @param status the per-file status
 * @param fromAssignment the source endpoint's assignment in this file
 * @param toAssignment the target endpoint's assignment in this file
 */
public record PerFileVerdict(String archFile, VerdictStatus status, EndpointAssignment fromAssignment, EndpointAssignment toAssignment) {

  /** @return true when the per-file status allows the dependency. */
  public boolean legal() {
    // Legality is derived from the status, so an unconstrained file counts as legal for this
    // dependency.
    return this.status.isAllowed();
  }
}
