package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * One entry of a description result: the declaring file, the parent artifact name,
 * modifiers, patterns, interfaces, connectors and nested artifacts.
 */
public record PerFileArtifactDescription(String file, String parent, List<String> modifiers, List<String> includes, List<String> excludes, List<InterfaceDescription> interfaces, List<ConnectorDescription> connectors,
                                         List<String> nested) {}
