package com.landavex.mcp.analyzer;

import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.arcengine.ArchitectureDslAnalyzer;
import com.landavex.mcp.arcengine.ProjectIndex;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.result.DependencyCheckResult;
import com.landavex.mcp.arcengine.result.PerFileVerdict;
import com.landavex.mcp.arcengine.result.ResolvedEndpoint;
import com.landavex.mcp.arcengine.result.ResolvedEndpointWithAssignable;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Derives the analysis {@link Violation}s for a source {@link Model} against a loaded
 *  architecture, through the arc-engine's own verdict path
 *  ({@link ArchitectureDslAnalyzer#checkProposedDependency}). */
public final class ViolationComputer
{
    private final ArchitectureDslAnalyzer m_analyzer;
    private final ProjectIndex m_index;

    public ViolationComputer(ArchitectureDslAnalyzer analyzer, ProjectIndex index)
    {
        m_analyzer = analyzer;
        m_index = index;
    }

    /** One violation per disallowed arc-file verdict of each (from, to) dependency.
     *  Occurrences are every source edge of that dependency. */
    public List<Violation> compute(Model model)
    {
        // generated source classes are not authored code and carry no violations
        Set<String> generated = new HashSet<>();
        for (Model.Component component : model.components())
        {
            if (component.generated())
            {
                generated.add(component.componentId());
            }
        }
        // group the source edges by their (from, to) dependency
        Map<FromTo, List<Model.Edge>> byDependency = new LinkedHashMap<>();
        for (Model.Edge edge : model.edges())
        {
            // Only generated sources are filtered out; an edge into a generated component is still
            // checked.
            if (generated.contains(edge.from()))
            {
                continue;
            }
            // Grouping preserves first-seen order, which makes the order of the violations
            // deterministic.
            byDependency.computeIfAbsent(new FromTo(edge.from(), edge.to()), key -> new ArrayList<>()).add(edge);
        }
        List<Violation> violations = new ArrayList<>();
        for (var entry : byDependency.entrySet())
        {
            FromTo dependency = entry.getKey();
            List<Model.Edge> edges = entry.getValue();
            // The architecture is checked once per dependency rather than once per edge; each arc
            // file returns its own verdict.
            DependencyCheckResult result = m_analyzer.checkProposedDependency(
                    resolve(dependency.from()), resolve(dependency.to()));
            for (PerFileVerdict verdict : result.checked())
            {
                if (!verdict.status().isAllowed())
                {
                    // Each disallowed verdict gets the complete edge list of the dependency, so
                    // several violations can share the same occurrences.
                    violations.add(new Violation(verdict.archFile(), verdict.fromAssignment().artifact(),
                            verdict.toAssignment().artifact(), verdict.status(), edges));
                }
            }
        }
        return violations;
    }

    private ResolvedEndpointWithAssignable resolve(String filterName)
    {
        // Assumes every filter name is found in the index; the result is dereferenced without a
        // check.
        IAssignableToArtifact endpoint = m_index.getComponentByFilterName(filterName);
        return new ResolvedEndpointWithAssignable(
                new ResolvedEndpoint(endpoint.getArchitectureFilterName()),
                endpoint);
    }

    private record FromTo(String from, String to)
    {
    }
}
