package com.landavex.mcp.analyzer.response;

import com.landavex.mcp.analyzer.model.BaselineDrift;
import com.landavex.mcp.analyzer.model.DuplicateFqn;
import com.landavex.mcp.analyzer.model.RescanDiff;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;

/**
 * Source-tree scan summary: extraction totals, syntax errors, ambiguous components,
 * duplicate FQNs, warnings, baseline drift and the diff.
 *
 * @param modulesScanned modules scanned
 * @param totalFiles source files scanned
 * @param parseFailed whether parsing failed
 * @param syntaxErrors syntax errors found
 * @param ambiguousComponents ambiguous components
 * @param duplicateFqns FQNs shared by several components
 * @param configWarnings configuration warnings
 * @param architectureWarnings architecture warnings
 * @param baselineDrift baselines whose stored revision no longer matches the sources
 * @param diff the rescan diff
 * @param arcRulesStale whether the loaded arc rules are stale
 */
public record RescanSourcesResult(int modulesScanned, int totalFiles, boolean parseFailed,
                                  List<Model.SyntaxError> syntaxErrors,
                                  List<Model.AmbiguousComponent> ambiguousComponents, List<DuplicateFqn> duplicateFqns,
                                  List<String> configWarnings, List<String> architectureWarnings,
                                  List<BaselineDrift> baselineDrift, RescanDiff diff,
                                  boolean arcRulesStale)
{
}
