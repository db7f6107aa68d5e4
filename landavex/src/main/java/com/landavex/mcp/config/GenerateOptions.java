package com.landavex.mcp.config;

import java.util.List;

/**
 * The filter options for config generation: which build-derived modules to include or exclude, and
 * which module names to remove. A null list is treated as empty.
 *
 * @param includeModules patterns of modules to keep
 * @param excludeModules patterns of modules to drop
 * @param removeModulePatterns patterns of module names to remove
 */
public record GenerateOptions(List<String> includeModules, List<String> excludeModules, List<String> removeModulePatterns) {

  /** Empty options — keep every module, remove nothing. */
  public static final GenerateOptions NONE = new GenerateOptions(List.of(), List.of(), List.of());

  /** Normalizes nulls to empty lists so callers need no null checks. */
  public GenerateOptions {
    // List.copyOf also makes the stored lists immutable. A caller changing its own list afterwards
    // does not affect these options.
    includeModules = includeModules == null ? List.of() : List.copyOf(includeModules);
    excludeModules = excludeModules == null ? List.of() : List.copyOf(excludeModules);
    removeModulePatterns = removeModulePatterns == null ? List.of() : List.copyOf(removeModulePatterns);
  }

  /** @return true if no filter is set at all */
  public boolean isEmpty() {
    // This is true for NONE and for an instance built entirely from null lists, since the
    // constructor turns those into empty lists.
    return this.includeModules.isEmpty() && this.excludeModules.isEmpty() && this.removeModulePatterns.isEmpty();
  }
}
