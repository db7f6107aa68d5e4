/*
 * Converts a TraceDependencyResult into JSON. It writes the endpoints, the found flag, the length
 * and the node list, then one object per hop. Each hop's 'violation' flag is true when its from/to
 * pair, keyed with CyclesJson.pair, is in the caller's violationPairs set. Kinds and lines use the
 * shared RescanSourcesJson helpers.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.TraceDependencyResult;

import java.util.Set;

/** Serialization of a {@link TraceDependencyResult} reply. */
final class TraceDependencyJson
{
    /**
     * The class only holds a static helper, so it is never instantiated.
     */
    private TraceDependencyJson()
    {
    }

    static ObjectNode toNode(final TraceDependencyResult result, final Set<String> violationPairs, final ObjectMapper json)
    {
        final ObjectNode node = json.createObjectNode();
        node.put("from", result.from());
        node.put("to", result.to());
        node.put("found", result.found());
        node.put("length", result.length());
        node.set("nodes", RescanSourcesJson.strings(result.nodes(), json));
        final ArrayNode hops = json.createArrayNode();
        for (final TraceDependencyResult.Hop hop : result.hops())
        {
            final ObjectNode h = json.createObjectNode();
            h.put("from", hop.from());
            h.put("to", hop.to());
            // Keys in violationPairs must be built with CyclesJson.pair as well; a key built any
            // other way never matches, and every hop then reports false.
            h.put("violation", violationPairs.contains(CyclesJson.pair(hop.from(), hop.to())));
            h.set("kinds", RescanSourcesJson.kinds(hop.edges(), json));
            h.set("lines", RescanSourcesJson.lines(hop.edges(), json));
            hops.add(h);
        }
        node.set("hops", hops);
        return node;
    }
}
