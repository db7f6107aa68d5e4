package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.model.AssessedCycle;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;

import java.util.List;
import java.util.Set;

/**
 * Serialization of a CYCLE ASSESSMENT.
 *
 * <p>Carries the {@code cyclicity} metrics and the cycles themselves: each one's module and nodes plus every edge's violation flag, witness kinds and line numbers.
 */
final class CyclesJson
{
    private CyclesJson()
    {
    }

    /** Serializes a cycle assessment; tolerated cycles are included only when requested. */
    static ObjectNode toNode(
            final CyclesAssessment cycles,
            final boolean includeTolerated,
            final Set<String> componentViolationPairs,
            final Set<String> packageViolationPairs,
            final ObjectMapper json)
    {
        ObjectNode node = json.createObjectNode();
        node.put("componentCyclicity", cycles.componentCyclicity());
        node.put("packageCyclicity", cycles.packageCyclicity());
        node.set(
                "componentCycles",
                cyclesArray(cycles.componentCycles(), includeTolerated, componentViolationPairs, json));
        node.set(
                "packageCycles",
                cyclesArray(cycles.packageCycles(), includeTolerated, packageViolationPairs, json));
        return node;
    }

    /** The pair key used to join an issue's {@code (fromFilterName, toFilterName)} against a cycle edge. */
    static String pair(final String from, final String to)
    {
        return from + '\u0000' + to;
    }

    private static ArrayNode cyclesArray(
            final List<AssessedCycle> assessed,
            final boolean includeTolerated,
            final Set<String> violationPairs,
            final ObjectMapper json)
    {
        ArrayNode array = json.createArrayNode();
        for (AssessedCycle assessedCycle : assessed)
        {
            if (!assessedCycle.tolerated() || includeTolerated)
            {
                array.add(cycleNode(assessedCycle, violationPairs, json));
            }
        }
        return array;
    }

    private static ObjectNode cycleNode(
            final AssessedCycle assessed,
            final Set<String> violationPairs,
            final ObjectMapper json)
    {
        CycleAnalyzer.Cycle cycle = assessed.cycle();
        ObjectNode node = json.createObjectNode();
        node.put("module", cycle.module());
        node.put("size", cycle.nodes().size());
        node.put("tolerated", assessed.tolerated());
        if (assessed.tolerated())
        {
            node.put("reason", assessed.reason());
        }
        node.set("nodes", RescanSourcesJson.strings(cycle.nodes(), json));
        node.set("deps", deps(cycle.deps(), violationPairs, json));
        return node;
    }

    private static ArrayNode deps(
            final List<CycleAnalyzer.CycleDep> deps,
            final Set<String> violationPairs,
            final ObjectMapper json)
    {
        ArrayNode array = json.createArrayNode();
        for (CycleAnalyzer.CycleDep dep : deps)
        {
            ObjectNode node = json.createObjectNode();
            node.put("from", dep.from());
            node.put("to", dep.to());
            node.put("violation", violationPairs.contains(pair(dep.from(), dep.to())));
            node.set("kinds", RescanSourcesJson.kinds(dep.witnesses(), json));
            node.set("lines", RescanSourcesJson.lines(dep.witnesses(), json));
            array.add(node);
        }
        return array;
    }
}
