package com.landavex.mcp.analyzer.model;

import java.util.List;

/**
 * A fully-qualified name that identifies several components; references to it are
 * ambiguous.
 *
 * @param fqn the duplicated fully-qualified name
 * @param componentIds the affected component ids
 */
public record DuplicateFqn(String fqn, List<String> componentIds)
{
}
