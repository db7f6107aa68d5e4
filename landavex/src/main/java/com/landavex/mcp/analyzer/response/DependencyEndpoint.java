/*
 * Holds one end of a dependency, and its constructor rejects a blank fqn, or a new endpoint that
 * has no module.
 */
package com.landavex.mcp.analyzer.response;

public record DependencyEndpoint(String fqn, String module, boolean isNew) {

    public DependencyEndpoint {
        if (fqn == null || fqn.isBlank()) {
            throw new IllegalArgumentException("fqn must not be blank");
        }
        // An existing endpoint may leave its module null or blank; only an endpoint marked new
        // must name one.
        if (isNew && (module == null || module.isBlank())) {
            throw new IllegalArgumentException("module is required when isNew is true");
        }
    }
}
