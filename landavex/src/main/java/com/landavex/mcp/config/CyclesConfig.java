package com.landavex.mcp.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Tolerated cyclic dependencies (`cycles` block of the config file).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record CyclesConfig(Integer componentCycleTolerance, Integer packageCycleTolerance, List<ToleratedGroup> tolerated) {

  /** A group of tolerated cycles, selected by include and exclude patterns. */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public record ToleratedGroup(List<String> include, List<String> exclude) {}
}
