package com.landavex.mcp.arcengine.result;

import java.util.List;

/**
 * A connector or interface of the component plus how it is assigned.
 *
 * @param shortName the connector or interface name
 * @param assignedComponentIds the component(s) it is assigned to, as {@code module/component}
 */
public record ConnectorOrInterfaceAssignment(String shortName, List<String> assignedComponentIds) {}
