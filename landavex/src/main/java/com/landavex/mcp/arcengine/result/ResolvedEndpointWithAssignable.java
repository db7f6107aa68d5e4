package com.landavex.mcp.arcengine.result;

import com.landavex.mcp.arcengine.model.IAssignableToArtifact;

/**
 * A resolved endpoint together with the component in the changed architecture.
 *
 * @param endpoint the resolved endpoint with component name
 * @param assignable the component in the changed architecture
 */
public record ResolvedEndpointWithAssignable(ResolvedEndpoint endpoint, IAssignableToArtifact assignable) {}
