/*
 * Builds the baselines reply: the active baseline name, or an explicit JSON null when there is
 * none, an array with each baseline's name and active flag, and a baselineDrift array that is
 * added only when some baseline has drifted.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.BaselinesResult;

final class BaselinesJson
{
    private BaselinesJson() { }

    static ObjectNode toNode(BaselinesResult result, ObjectMapper json)
    {
        var node = json.createObjectNode();
        // Writing null explicitly keeps the activeBaseline key present even when no baseline is
        // active.
        if (result.activeBaseline() == null) node.putNull("activeBaseline");
        else node.put("activeBaseline", result.activeBaseline());
        var baselines = json.createArrayNode();
        for (var entry : result.baselines())
        {
            var e = json.createObjectNode();
            e.put("name", entry.name());
            e.put("active", entry.active());
            baselines.add(e);
        }
        node.set("baselines", baselines);
        // With no drifted baselines the baselineDrift key is left out rather than written as an
        // empty array.
        if (!result.drifted().isEmpty())
        {
            var drifted = json.createArrayNode();
            for (var entry : result.drifted())
            {
                var d = json.createObjectNode();
                d.put("name", entry.name());
                d.put("active", entry.active());
                // The status is written as the enum constant's name, so renaming a constant
                // changes the reply text.
                d.put("status", entry.status().name());
                d.put("reason", entry.reason());
                drifted.add(d);
            }
            node.set("baselineDrift", drifted);
        }
        return node;
    }
}
