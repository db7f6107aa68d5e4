package com.landavex.mcp.arcengine.result;

import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.Connector;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.Interface;

import java.util.List;

/**
 * An assignment of a component to an artifact, with the connectors and interfaces involved.
 *
 * @param assignable the assigned component
 * @param artifact the artifact this assignment affects
 * @param connectors connectors this assignment affects
 * @param interfaces interfaces this assignment affects
 */
public record Assignment(
    IAssignableToArtifact assignable,
    Artifact artifact,
    List<Connector> connectors,
    List<Interface> interfaces) {

  /** @return whether this is a deprecated assignment, i.e. a new component assigned to a deprecated artifact. */
  public boolean isDeprecated() {
    // Both conditions must hold. A new component in a live artifact, or an existing component in a
    // deprecated one, is not a deprecated assignment.
    return this.assignable.isNew() && this.artifact.isDeprecated();
  }
}
