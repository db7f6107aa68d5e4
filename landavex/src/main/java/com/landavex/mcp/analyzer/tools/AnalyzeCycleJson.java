/*
 * Turns an AnalyzeCycleResult into a Jackson object tree for the analyze_cycle reply. toNode
 * writes three echo fields first and stops there when the node is in no cycle; otherwise it adds
 * the scalar metrics and hands every list to a helper. cutEdges, clusters and packageStep build
 * the nested parts, with cutEdges using componentDeps and all of them using strings and ints for
 * scalar lists. Every node comes from the ObjectMapper passed in, and nothing is kept between
 * calls.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.AnalyzeCycleResult;

import java.util.List;

/**
 * Holds only static helpers, so the private constructor below stops it from being instantiated.
 */
final class AnalyzeCycleJson
{
    private AnalyzeCycleJson() { }

    /**
     * Keys come out in the order they are put, because ObjectNode keeps insertion order, so a
     * client reading the raw text sees the echo fields first.
     */
    static ObjectNode toNode(AnalyzeCycleResult result, ObjectMapper json)
    {
        var node = json.createObjectNode();
        node.put("node", result.node());
        node.put("granularity", result.granularity());
        node.put("inCycle", result.inCycle());
        if (!result.inCycle()) return node; // not in a cycle: only the echo fields, not an error

        // Everything from here on is written only for a node that is in a cycle, so a reader must
        // check inCycle before relying on size, strategy or the edge lists.
        node.put("size", result.size());
        node.put("tolerated", result.tolerated());
        node.put("strategy", result.strategy());
        node.put("exact", result.exact());
        node.put("ballOfMud", result.ballOfMud());
        node.put("cyclicityBefore", result.cyclicityBefore());
        node.put("cyclicityAfter", result.cyclicityAfter());
        node.put("improvementFraction", result.improvementFraction());
        node.put("breaksWithViolationsAlone", result.breaksWithViolationsAlone());
        // Both edge lists are always written, and they may be empty arrays, so the keys exist even
        // when there is nothing to cut.
        node.set("violationEdges", cutEdges(result.violationCuts(), json));
        node.set("additionalEdges", cutEdges(result.additionalCuts(), json));
        node.set("remainingClusters", clusters(result.remainingClusters(), json));
        // A missing package step leaves the key out entirely rather than writing JSON null, which
        // matches the output schema's 'present only for a component cycle spanning several
        // packages'.
        if (result.packageStep() != null)
            node.set("packageStep", packageStep(result.packageStep(), json));
        return node;
    }

    /**
     * Builds the packageStep object: the chosen relations, before and after package cyclicity, the
     * leftover package cycles and the containment flag, plus an 'alternative' object only when the
     * step has one.
     */
    private static ObjectNode packageStep(AnalyzeCycleResult.PackageStep step,
                                          ObjectMapper json)
    {
        var node = json.createObjectNode();
        node.set("relations", cutEdges(step.relations(), json));
        node.put("packageCyclicityBefore", step.packageCyclicityBefore());
        node.put("packageCyclicityAfter", step.packageCyclicityAfter());
        node.set("remainingPackageCycles",
                clusters(step.remainingPackageCycles(), json));
        node.put("residueContained", step.residueContained());
        if (step.alternative() != null)
        {
            var alt = json.createObjectNode();
            alt.put("strategy", step.alternative().strategy());
            alt.put("relations", step.alternative().relations());
            alt.put("sites", step.alternative().sites());
            // The alternative's component cyclicity is written under the shorter key
            // cyclicityAfter, which is the name the output schema declares for it.
            alt.put("cyclicityAfter", step.alternative().componentCyclicityAfter());
            alt.put("packageCyclicityAfter", step.alternative().packageCyclicityAfter());
            alt.set("remainingPackageCycles",
                    clusters(step.alternative().remainingPackageCycles(), json));
            alt.put("residueContained", step.alternative().residueContained());
            node.set("alternative", alt);
        }
        return node;
    }

    /**
     * Writes one object per cut, in list order; the 'components' key is added only when the cut
     * has component edges behind it, so component-level cuts normally carry no such key.
     */
    private static ArrayNode cutEdges(List<AnalyzeCycleResult.CutEdge> cuts, ObjectMapper json)
    {
        var array = json.createArrayNode();
        for (var cut : cuts)
        {
            var node = json.createObjectNode();
            node.put("from", cut.from());
            node.put("to", cut.to());
            node.put("sites", cut.sites());
            node.put("violation", cut.violation());
            node.set("kinds", strings(cut.kinds(), json));
            node.set("lines", ints(cut.lines(), json));
            if (!cut.components().isEmpty())
                node.set("components", componentDeps(cut.components(), json));
            array.add(node);
        }
        return array;
    }

    /**
     * Each component dependency keeps only its endpoints and the source lines to edit; it has no
     * weight or kinds of its own.
     */
    private static ArrayNode componentDeps(List<AnalyzeCycleResult.ComponentDep> deps,
                                           ObjectMapper json)
    {
        var array = json.createArrayNode();
        for (var dep : deps)
        {
            var node = json.createObjectNode();
            node.put("from", dep.from());
            node.put("to", dep.to());
            node.set("lines", ints(dep.lines(), json));
            array.add(node);
        }
        return array;
    }

    /**
     * Each residual group is written as its size plus its member list, and size is taken from the
     * record rather than counted from the list.
     */
    private static ArrayNode clusters(List<AnalyzeCycleResult.Cluster> clusters, ObjectMapper json)
    {
        var array = json.createArrayNode();
        for (var cluster : clusters)
        {
            var node = json.createObjectNode();
            node.put("size", cluster.size());
            node.set("nodes", strings(cluster.nodes(), json));
            array.add(node);
        }
        return array;
    }

    /**
     * Copies the values into a JSON array in list order; with an empty list the result is an empty
     * array, not a missing key.
     */
    private static ArrayNode strings(List<String> values, ObjectMapper json)
    {
        var array = json.createArrayNode();
        values.forEach(array::add);
        return array;
    }

    /**
     * Kept apart from strings so that the method reference resolves to the ArrayNode add overload
     * for the element type.
     */
    private static ArrayNode ints(List<Integer> values, ObjectMapper json)
    {
        var array = json.createArrayNode();
        values.forEach(array::add);
        return array;
    }
}
