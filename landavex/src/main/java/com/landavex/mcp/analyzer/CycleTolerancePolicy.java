package com.landavex.mcp.analyzer;

import com.landavex.foundation.CustomPattern;
import com.landavex.mcp.analyzer.model.AssessedCycle;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.config.CyclesConfig;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Central decision point for which cycles are tolerated rather than treated as violations.
 *
 * <p>A cycle is tolerated when <b>any</b> of these hold:
 * <ul>
 *   <li>its size is at or below the size threshold of its granularity
 *       ({@link CyclesConfig#componentCycleTolerance()} for component cycles,
 *       {@link CyclesConfig#packageCycleTolerance()} for package cycles);</li>
 *   <li>it is formed entirely by generated-code nodes &mdash; only the generator can change
 *       it;</li>
 *   <li>all of its members match one of the configured {@link CyclesConfig.ToleratedGroup}s.</li>
 * </ul>
 *
 * <p>This policy only <em>classifies</em> {@link CycleAnalyzer.Cycle}s — it never changes
 * what the analyser found, and nothing is dropped.
 */
public final class CycleTolerancePolicy
{
    /**
     * Component cycles of up to three nodes are tolerated by default, so a small mutual dependency
     * between a few components is not reported.
     */
    private static final int DEFAULT_COMPONENT_THRESHOLD = 3;
    /**
     * A package threshold of zero tolerates no package cycle by size, since every real cycle has
     * at least one node.
     */
    private static final int DEFAULT_PACKAGE_THRESHOLD = 0;

    private final int m_componentThreshold;
    private final int m_packageThreshold;
    private final List<Rule> m_rules;

    private CycleTolerancePolicy(int componentThreshold, int packageThreshold, List<Rule> rules)
    {
        m_componentThreshold = componentThreshold;
        m_packageThreshold = packageThreshold;
        m_rules = rules;
    }

    /** Builds the policy from an effective config; null config yields the defaults with no allowlist. */
    public static CycleTolerancePolicy from(CyclesConfig config)
    {
        // A missing config or a missing threshold each fall back to the default on its own, so a
        // config that sets only one threshold keeps the other's default.
        var component = config != null && config.componentCycleTolerance() != null
                ? config.componentCycleTolerance().intValue() : DEFAULT_COMPONENT_THRESHOLD;
        var pkg = config != null && config.packageCycleTolerance() != null
                ? config.packageCycleTolerance().intValue() : DEFAULT_PACKAGE_THRESHOLD;
        var rules = new ArrayList<Rule>();
        if (config != null && config.tolerated() != null)
        {
            for (var group : config.tolerated())
            {
                // Rules are checked in config order and the first match supplies the reason text,
                // so reordering groups changes the reported reason but not the tolerated flag.
                rules.add(Rule.compile(group));
            }
        }
        return new CycleTolerancePolicy(component, pkg, rules);
    }

    /** Classifies the analyser's granularity-specific cycle lists; nothing is dropped. Generated-only is unknown. */
    public CyclesAssessment assess(CycleAnalyzer.CycleReport report)
    {
        // An empty set means no cycle can be tolerated as generated-only; only size and allowlist
        // rules apply.
        return assess(report, Set.of());
    }

    /**
     * Classifies using a pre-computed set of structures that are formed <em>entirely</em>
     * by generated-code nodes — the caller knows which nodes are generated, the policy does not.
     */
    public CyclesAssessment assess(
            CycleAnalyzer.CycleReport report, Set<CycleAnalyzer.Cycle> generatedOnlyCycles)
    {
        return new CyclesAssessment(
                assess(report.componentCycles(), m_componentThreshold, generatedOnlyCycles),
                assess(report.packageCycles(), m_packageThreshold, generatedOnlyCycles));
    }

    private List<AssessedCycle> assess(
            List<CycleAnalyzer.Cycle> cycles, int threshold, Set<CycleAnalyzer.Cycle> generatedOnlyCycles)
    {
        var result = new ArrayList<AssessedCycle>(cycles.size());
        for (var cycle : cycles)
        {
            var reason = toleranceReason(cycle, threshold, generatedOnlyCycles);
            // Every input cycle yields exactly one entry in the same order; tolerated is derived
            // from the reason, so the two never disagree.
            result.add(new AssessedCycle(cycle, reason != null, reason));
        }
        return result;
    }

    /** Why this structure is tolerated, or null when it is a genuine finding. */
    private String toleranceReason(
            CycleAnalyzer.Cycle cycle, int threshold, Set<CycleAnalyzer.Cycle> generatedOnlyCycles)
    {
        var size = cycle.nodes().size();
        // Size is checked first, so a small cycle reports the size reason even when it is also
        // generated-only or allowlisted. With threshold 3, a 3-node cycle is tolerated and a
        // 4-node one falls through.
        if (size <= threshold)
        {
            return "size " + size + " within tolerance threshold " + threshold;
        }
        // Lookup relies on Cycle equality matching the instances the caller collected.
        if (generatedOnlyCycles.contains(cycle))
        {
            return "formed entirely by generated code — only the code generator can change this";
        }
        for (var rule : m_rules)
        {
            if (rule.tolerates(cycle.nodes()))
            {
                return "all members match tolerance rule " + rule.describe();
            }
        }
        return null;
    }

    /**
     * A compiled {@link CyclesConfig.ToleratedGroup}: the cycle is tolerated when every
     * member matches an include glob and no member matches an exclude glob. Patterns are
     * wildcard globs with separator {@code /}.
     */
    private static final class Rule
    {
        private final List<String> m_includePatterns;
        private final List<String> m_excludePatterns;
        private final List<CustomPattern> m_includes;
        private final List<CustomPattern> m_excludes;

        private Rule(
                List<String> includePatterns, List<String> excludePatterns,
                List<CustomPattern> includes, List<CustomPattern> excludes)
        {
            m_includePatterns = includePatterns;
            m_excludePatterns = excludePatterns;
            m_includes = includes;
            m_excludes = excludes;
        }

        static Rule compile(CyclesConfig.ToleratedGroup group)
        {
            // A null include or exclude list is treated as empty so matching never sees null.
            var include = group.include() == null ? List.<String>of() : group.include();
            var exclude = group.exclude() == null ? List.<String>of() : group.exclude();
            return new Rule(include, exclude, glob(include), glob(exclude));
        }

        private static List<CustomPattern> glob(List<String> patterns)
        {
            var compiled = new ArrayList<CustomPattern>(patterns.size());
            for (var pattern : patterns)
            {
                // Each glob is compiled once here rather than per node during assessment.
                compiled.add(CustomPattern.compileWildcardPattern(pattern, "/", false, true));
            }
            return compiled;
        }

        private static boolean matchesAny(List<CustomPattern> patterns, String node)
        {
            for (var pattern : patterns)
            {
                if (pattern.matches(node))
                {
                    return true;
                }
            }
            return false;
        }

        boolean tolerates(List<String> nodes)
        {
            // Without this guard the loop below would tolerate a cycle whose members match no
            // include at all, because an empty include list would make every cycle pass.
            if (m_includes.isEmpty())
            {
                return false; // a group with no include patterns tolerates nothing
            }
            for (var node : nodes)
            {
                if (!matchesAny(m_includes, node))
                {
                    return false;
                }
            }
            // Excludes are tested only after every node passed the include check; one excluded
            // member vetoes the whole group even if all members were included.
            for (var node : nodes)
            {
                if (matchesAny(m_excludes, node))
                {
                    return false;
                }
            }
            return true;
        }

        String describe()
        {
            // Uses the raw pattern strings because the compiled patterns are not meant for
            // display; the exclude part is omitted when empty.
            return "include=" + m_includePatterns
                    + (m_excludePatterns.isEmpty() ? "" : " exclude=" + m_excludePatterns);
        }
    }
}
