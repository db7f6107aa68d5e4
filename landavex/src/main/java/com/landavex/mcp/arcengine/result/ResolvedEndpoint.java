package com.landavex.mcp.arcengine.result;

/**
 * One endpoint after identifier resolution.
 *
 * @param componentId the component, or a component of the {@link #EXTERNAL_MODULE}
 */
public record ResolvedEndpoint(String componentId) {

  /** The name of the synthetic {@code External} module. */
  public static final String EXTERNAL_MODULE = "External";

  /** @return true when the endpoint is a real project component rather than {@code External}. */
  public boolean isInternal() {
    // The trailing slash keeps a module named, for example, "ExternalLib/x" internal. Only the
    // exact "External/" prefix marks the synthetic module.
    return !this.componentId.startsWith(EXTERNAL_MODULE + "/");
  }
}
