package com.landavex.mcp.arcengine.result;

import java.util.List;

/**
 * One component's artifact assignment.
 *
 * @param name the component's name
 * @param assignedToArtifact the artifact(s) the component is in
 * @param connectors how other components connect to the component
 * @param interfaces the component's interfaces and their assignments
 */
public record ArtifactAssignment(
    String name,
    List<String> assignedToArtifact,
    List<ConnectorOrInterfaceAssignment> connectors,
    List<ConnectorOrInterfaceAssignment> interfaces) {}
