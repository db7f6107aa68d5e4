/*
 * Converts a `RelocationAdviceResult` into a Jackson object tree. `toNode` writes the overall
 * cyclicity figures and flags, then delegates the cycle list to `cycles` and the refusal list to
 * `refusals`. `cycles` in turn uses `relocations` and `weld` for each cycle's nested parts, and
 * `strings` copies string lists into JSON arrays. The class is stateless, with only static methods
 * and a private constructor. The per-cycle package listing is capped at `MAX_PACKAGES_LISTED`,
 * while the full count is always reported.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.RelocationAdviceResult;

import java.util.List;

final class RelocationAdviceJson
{
    /** Packages listed inline per cycle. The cycle's size is always reported; this only bounds the listing.<br> */
    private static final int MAX_PACKAGES_LISTED = 8;

    /**
     * Prevents instances; every method is static and shares no state.
     */
    private RelocationAdviceJson()
    {
    }

    /**
     * 'cycles' and 'refused' are always present, as empty arrays when the result has none, so
     * readers need not test for absence.
     */
    static ObjectNode toNode ( RelocationAdviceResult result, ObjectMapper json )
    {
        ObjectNode node = json.createObjectNode();
        node.put ( "packageCyclicityBefore", result.packageCyclicityBefore() );
        node.put ( "packageCyclicityAfter", result.packageCyclicityAfter() );
        node.put ( "componentCyclicityUnchanged", result.componentCyclicityUnchanged() );
        node.put ( "exhausted", result.exhausted() );
        node.put ( "candidatesEvaluated", result.candidatesEvaluated() );
        node.set ( "cycles", cycles ( result.cycles(), json ) );
        node.set ( "refused", refusals ( result.refused(), json ) );
        return node;
    }

    private static ArrayNode cycles ( List<RelocationAdviceResult.CycleAdvice> cycles, ObjectMapper json )
    {
        ArrayNode array = json.createArrayNode();
        for ( RelocationAdviceResult.CycleAdvice cycle : cycles )
        {
            ObjectNode node = json.createObjectNode();
            // Each cycle is written with its module, verdict, package listing and counts, then its
            // relocations and, when present, its weld.
            node.put ( "module", cycle.module() );
            node.put ( "verdict", cycle.verdict() );

            List<String> packages = cycle.packages();
            // Only the first eight packages in list order are listed. For example, 11 packages
            // give eight names, 'packagesOmitted' 3 and 'packageCount' 11.
            node.set ( "packages", strings ( packages.stream().limit ( MAX_PACKAGES_LISTED ).toList(), json ) );
            // With eight or fewer packages 'packagesOmitted' is left out entirely rather than
            // written as 0.
            if ( packages.size() > MAX_PACKAGES_LISTED )
            {
                node.put ( "packagesOmitted", packages.size() - MAX_PACKAGES_LISTED );
            }
            // Always the full size, so the cycle's size survives the capped listing.
            node.put ( "packageCount", packages.size() );
            node.put ( "packageCyclicityBefore", cycle.packageCyclicityBefore() );
            node.put ( "packageCyclicityAfter", cycle.packageCyclicityAfter() );

            // Always written, as an empty array when the cycle has no suggested moves.
            node.set ( "relocations", relocations ( cycle.relocations(), json ) );
            // 'weld' appears only for cycles that carry one; otherwise the key is absent.
            if ( cycle.weld() != null )
            {
                node.set ( "weld", weld ( cycle.weld(), json ) );
            }
            array.add ( node );
        }
        return array;
    }

    private static ArrayNode relocations ( List<RelocationAdviceResult.Relocation> relocations, ObjectMapper json )
    {
        ArrayNode array = json.createArrayNode();
        for ( RelocationAdviceResult.Relocation move : relocations )
        {
            ObjectNode node = json.createObjectNode();
            node.put ( "componentId", move.componentId() );
            node.put ( "fromPackage", move.fromPackage() );
            node.put ( "suggestedPackage", move.suggestedPackage() );
            node.put ( "packageCyclicityBefore", move.packageCyclicityBefore() );
            node.put ( "packageCyclicityAfter", move.packageCyclicityAfter() );
            node.put ( "importsToUpdate", move.importsToUpdate() );
            ArrayNode dissolves = json.createArrayNode();
            // Each group in `dissolves` becomes its own inner array, giving an array of string
            // arrays in the original order.
            move.dissolves().forEach ( group -> dissolves.add ( strings ( group, json ) ) );
            node.set ( "dissolves", dissolves );
            array.add ( node );
        }
        return array;
    }

    private static ObjectNode weld ( RelocationAdviceResult.Weld weld, ObjectMapper json )
    {
        ObjectNode node = json.createObjectNode();
        // Copies the weld's node, cycle size, welded package list and reason without any capping,
        // unlike the cycle package listing.
        node.put ( "analyzeCycleNode", weld.analyzeCycleNode() );
        node.put ( "componentCycleSize", weld.componentCycleSize() );
        node.set ( "weldedPackages", strings ( weld.weldedPackages(), json ) );
        node.put ( "reason", weld.reason() );
        return node;
    }

    private static ArrayNode refusals ( List<RelocationAdviceResult.Refusal> refusals, ObjectMapper json )
    {
        ArrayNode array = json.createArrayNode();
        for ( RelocationAdviceResult.Refusal refusal : refusals )
        {
            ObjectNode node = json.createObjectNode();
            // One object per refusal, pairing its reason with its count.
            node.put ( "reason", refusal.reason() );
            node.put ( "count", refusal.count() );
            array.add ( node );
        }
        return array;
    }

    private static ArrayNode strings ( List<String> values, ObjectMapper json )
    {
        ArrayNode array = json.createArrayNode();
        // Copies the values in order; an empty list yields an empty array.
        values.forEach ( array::add );
        return array;
    }
}
