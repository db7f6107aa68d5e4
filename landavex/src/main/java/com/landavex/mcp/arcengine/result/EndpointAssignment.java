package com.landavex.mcp.arcengine.result;

/**
 * Where one endpoint's component is assigned in one architecture file. Each part may be absent:
 * a component may be in no artifact, and an endpoint may have no matching connector or interface.
 *
 * @param artifact artifact in the file, or null when unassigned
 * @param connectorOrInterface the connector or interface assigning the component, or null when none matches
 */
public record EndpointAssignment(String artifact, String connectorOrInterface) {

  /** Neither artifact nor connector/interface. */
  public static final EndpointAssignment UNASSIGNED = new EndpointAssignment(null, null);

  /** @return true when the endpoint's component is assigned to an artifact in the file. */
  public boolean isInArtifact() {
    // An artifact is only recorded when the component is assigned, so null is the single marker
    // for unassigned, as in UNASSIGNED.
    return artifact != null;
  }

  /** @return true when the endpoint has a connector or interface in the file. */
  public boolean isRoutable() {
    // Routability depends only on a matching connector or interface and is independent of the
    // artifact being present.
    return connectorOrInterface != null;
  }
}
