/*
 * Declares the operations that the tool classes delegate to: each tool holds one instance, passes
 * its parsed arguments to a single method and serializes the returned result object into JSON.
 * Only generateConfig and reloadAll declare the checked ConfigException, so tools calling them
 * must handle or wrap it.
 */
package com.landavex.mcp.analyzer.tools;

import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.DependencyDirection;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.analyzer.response.AnalyzeCycleResult;
import com.landavex.mcp.analyzer.response.BaselinesResult;
import com.landavex.mcp.analyzer.response.ComponentLocationResult;
import com.landavex.mcp.analyzer.response.DependencyEndpoint;
import com.landavex.mcp.analyzer.response.DescribeArtifactResult;
import com.landavex.mcp.analyzer.response.FqnLocationResult;
import com.landavex.mcp.analyzer.response.GenerateConfigResult;
import com.landavex.mcp.analyzer.response.ListArtifactsResult;
import com.landavex.mcp.analyzer.response.ListReachableComponentsResult;
import com.landavex.mcp.analyzer.response.QueryDependenciesResult;
import com.landavex.mcp.analyzer.response.ReloadAllResult;
import com.landavex.mcp.analyzer.response.RelocationAdviceResult;
import com.landavex.mcp.analyzer.response.RemovedBaselinesResult;
import com.landavex.mcp.analyzer.response.RescanSourcesResult;
import com.landavex.mcp.analyzer.response.TraceDependencyResult;
import com.landavex.mcp.arcengine.result.ArtifactAssignmentPerFile;
import com.landavex.mcp.arcengine.result.DependencyCheckResult;
import com.landavex.mcp.config.ConfigException;
import com.landavex.mcp.config.GenerateOptions;

import java.util.List;
import java.util.Set;

public interface IToolService
{
   /**
    * The options carry module-filter edits; GenerateConfigTool rethrows a failure as
    * IllegalStateException.
    */
   GenerateConfigResult generateConfig(GenerateOptions options) throws ConfigException;

   DependencyCheckResult checkProposedDependency(String from, String to);

   RescanSourcesResult rescanSources();

   DescribeArtifactResult describeArtifact(String artifactFqn);

   /**
    * One element per loaded .arc file; ListArtifactComponentsTool writes each as an entry of
    * 'perFile'.
    */
   List<ArtifactAssignmentPerFile> listArtifactComponents(String artifactFqn);

   FqnLocationResult locateFqn(DependencyEndpoint endpoint);

   /**
    * Takes no input; ListArtifactsTool ignores its arguments and calls this directly.
    */
   ListArtifactsResult listArtifacts();

   ComponentLocationResult locateComponent(String componentId);

   /**
    * Like generateConfig, this can fail with ConfigException.
    */
   ReloadAllResult reloadAll() throws ConfigException;

   ListReachableComponentsResult listReachableComponents(String componentId);

   List<Violation> listViolations();

   CyclesAssessment listCycles();

   boolean areArcRulesStale();

   BaselinesResult listBaselines();

   BaselinesResult createBaseline(String name);

   BaselinesResult switchBaseline(String name);

   BaselinesResult removeBaseline(String name);

   RemovedBaselinesResult removeDriftedBaselines();

   /**
    * maxResults caps the number of dependencies returned. includeExternal and kinds decide which
    * dependencies are considered.
    */
   QueryDependenciesResult queryDependencies(
         String component, DependencyDirection direction, boolean transitive, Set<String> kinds,
         boolean includeExternal, int maxResults);

   /**
    * maxDepth caps the number of hops of the path searched between the two components.
    */
   TraceDependencyResult traceDependency(
         String from, String to, Set<String> kinds, int maxDepth);

   AnalyzeCycleResult analyzeCycle(String node, String granularity);

   RelocationAdviceResult suggestRelocations(int limit);
}
