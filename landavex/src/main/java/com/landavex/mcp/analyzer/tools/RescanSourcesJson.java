/*
 * Turns a RescanSourcesResult into the Jackson tree described by ReplySchemas.rescanResult. toNode
 * writes the top-level counters and flags, picks the diagnostic arrays by whether parsing failed,
 * and hands the diff to rescanDiff. rescanDiff renders each of the two viewpoints through
 * snapshotDiff. snapshotDiff filters the added dependencies to the problematic ones and sorts them
 * by readingOrder, then from, then to. It caps the rendered list at MAX_ADDED_DEPENDENCIES while
 * still reporting the uncapped count. Small helpers turn edge lists into sorted, distinct kinds
 * and line numbers.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.model.AddedDependency;
import com.landavex.mcp.analyzer.model.BaselineDrift;
import com.landavex.mcp.analyzer.model.CycleMembershipDelta;
import com.landavex.mcp.analyzer.model.CyclicityDelta;
import com.landavex.mcp.analyzer.model.DuplicateFqn;
import com.landavex.mcp.analyzer.model.RescanDiff;
import com.landavex.mcp.analyzer.model.SnapshotDiff;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.analyzer.response.RescanSourcesResult;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Renders a {@link RescanSourcesResult}, including the ratchet diff, as JSON.
 *
 * <p>The diff is shown from two viewpoints, under {@code diff.sinceLastRescan} and
 * {@code diff.sinceSessionBaseline}.
 */
final class RescanSourcesJson
{
  /** The most entries a diff's problematic-dependency list carries. */
  private static final int MAX_ADDED_DEPENDENCIES = 50;

  private RescanSourcesJson()
  {
  }

  static ObjectNode toNode(final RescanSourcesResult result, final ObjectMapper json)
  {
    final ObjectNode node = json.createObjectNode();
    // ok is just the negation of parseFailed, so the two keys always hold opposite values.
    node.put("ok", !result.parseFailed());
    node.put("parseFailed", result.parseFailed());
    node.put("arcRulesStale", result.arcRulesStale());
    node.put("modulesScanned", result.modulesScanned());
    node.put("totalFiles", result.totalFiles());

    // On failure the reply carries the message and syntax errors; on success it carries the
    // ambiguous components and duplicate FQNs instead, so the two pairs never appear together.
    if (result.parseFailed())
    {
      // Say that nothing was changed, so the absent diff is not read as "no regressions".
      node.put("message",
          "Parse failed: the sources have syntax errors. The model, index, and baselines were NOT changed "
              + "(they still reflect the last successful scan) and no diff was produced. Fix the syntax "
              + "errors listed below and rescan.");
      node.set("syntaxErrors", syntaxErrors(result.syntaxErrors(), json));
    }
    else
    {
      node.set("ambiguousComponents", ambiguousComponents(result.ambiguousComponents(), json));
      node.set("duplicateFqns", duplicateFqns(result.duplicateFqns(), json));
    }
    // Both warning lists are written whichever branch ran, empty arrays included.
    node.set("configWarnings", strings(result.configWarnings(), json));
    node.set("architectureWarnings", strings(result.architectureWarnings(), json));

    // Present only when some baseline has drifted.
    if (!result.baselineDrift().isEmpty())
    {
      // Status is written as the enum constant's name, such as DRIFTED or UNVERIFIABLE per the
      // schema.
      final ArrayNode drifted = json.createArrayNode();
      for (final BaselineDrift entry : result.baselineDrift())
      {
        final ObjectNode d = json.createObjectNode();
        d.put("name", entry.name());
        d.put("active", entry.active());
        d.put("status", entry.status().name());
        d.put("reason", entry.reason());
        drifted.add(d);
      }
      node.set("baselineDrift", drifted);
    }

    // A null diff, which is the parse-failure case per the schema, becomes a JSON null here rather
    // than a missing key.
    node.set("diff", rescanDiff(result.diff(), json));
    return node;
  }

  /**
   * One object per compile error, in the list's order.
   */
  private static ArrayNode syntaxErrors(final List<Model.SyntaxError> errors, final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    for (final Model.SyntaxError e : errors)
    {
      final ObjectNode node = json.createObjectNode();
      node.put("component", e.component());
      node.put("line", e.line());
      node.put("column", e.column());
      node.put("message", e.message());
      array.add(node);
    }
    return array;
  }

  /**
   * Each entry pairs the colliding id with the source files that claim it, in their given order.
   */
  private static ArrayNode ambiguousComponents(final List<Model.AmbiguousComponent> items,
      final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    for (final Model.AmbiguousComponent a : items)
    {
      final ObjectNode node = json.createObjectNode();
      node.put("componentId", a.componentId());
      node.set("sourceFiles", strings(a.sourceFiles(), json));
      array.add(node);
    }
    return array;
  }

  private static ArrayNode duplicateFqns(final List<DuplicateFqn> items, final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    for (final DuplicateFqn d : items)
    {
      final ObjectNode node = json.createObjectNode();
      node.put("fqn", d.fqn());
      node.set("componentIds", strings(d.componentIds(), json));
      array.add(node);
    }
    return array;
  }

  // --- ratchet diff ---

  /** The ratchet, from two viewpoints. */
  private static JsonNode rescanDiff(final RescanDiff diff, final ObjectMapper json)
  {
    // Returning nullNode keeps the diff key present with a null value, which the schema declares
    // nullable.
    if (diff == null)
    {
      return json.nullNode();
    }
    final ObjectNode node = json.createObjectNode();
    // Both viewpoints go through the same renderer, so they share one shape, and either can come
    // back null on its own.
    node.set("sinceLastRescan", snapshotDiff(diff.sinceLastRescan(), json));
    node.set("sinceSessionBaseline", snapshotDiff(diff.sinceSessionBaseline(), json));
    return node;
  }

  private static JsonNode snapshotDiff(final SnapshotDiff diff, final ObjectMapper json)
  {
    // null means the reference point no longer exists, and is answered as null.
    if (diff == null)
    {
      return json.nullNode();
    }
    final ObjectNode node = json.createObjectNode();
    node.set("addedViolations", violations(diff.addedViolations(), json));
    node.set("removedViolations", violations(diff.removedViolations(), json));
    node.set("componentCyclicity", cyclicity(diff.componentCyclicity(), json));
    node.set("packageCyclicity", cyclicity(diff.packageCyclicity(), json));
    // Adds the eight cycle-membership arrays, four per granularity.
    setMembership(node, "component", diff.componentCycleMembership(), json);
    setMembership(node, "package", diff.packageCycleMembership(), json);

    // A dependency is listed only if it breaks a rule or sits in a cycle; plain new couplings are not.
    final List<AddedDependency> problematic = diff.addedDependencies().stream().filter(RescanSourcesJson::isProblematic)
        .sorted(Comparator.comparingInt(RescanSourcesJson::readingOrder).thenComparing(AddedDependency::from)
            .thenComparing(AddedDependency::to))
        .toList();
    // The total counts the whole filtered list, and addedDependencies then keeps only the first
    // 50. So with 73 problematic dependencies the reply says 73 and lists 50, with violations at
    // the top.
    node.put("problematicAddedDependenciesTotal", problematic.size());
    node.set("problematicAddedDependencies", addedDependencies(problematic, json));
    return node;
  }

  static ArrayNode violations(final List<Violation> violations, final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    for (final Violation v : violations)
    {
      final ObjectNode node = json.createObjectNode();
      node.put("from", v.getFrom());
      node.put("to", v.getTo());
      node.put("arcFile", v.arcFile());
      node.put("fromArtifact", v.fromArtifact());
      // toArtifact is left out entirely when null, matching its optional declaration in
      // ReplySchemas.violation.
      if (v.toArtifact() != null)
      {
        node.put("toArtifact", v.toArtifact());
      }
      // Written by enum name, a DENIED_* status per the schema.
      node.put("verdict", v.verdict().name());
      // Only the facts: edge kinds and line numbers.
      node.set("kinds", kinds(v.edges(), json));
      // Lines come from every site of every edge, merged and deduplicated.
      node.set("lines", lines(v.edges(), json));
      array.add(node);
    }
    return array;
  }

  /**
   * Copies the three numbers as given; delta is read from the model, not recomputed here from
   * current and baseline.
   */
  private static JsonNode cyclicity(final CyclicityDelta delta, final ObjectMapper json)
  {
    final ObjectNode node = json.createObjectNode();
    node.put("baseline", delta.baseline());
    node.put("current", delta.current());
    node.put("delta", delta.delta());
    return node;
  }

  /**
   * Key names are built by prefixing the granularity, so component gives componentCyclesJoined.
   * They must stay in step with the loop in ReplySchemas.snapshotDiff.
   */
  private static void setMembership(final ObjectNode parent, final String granularity,
      final CycleMembershipDelta delta, final ObjectMapper json)
  {
    parent.set(granularity + "CyclesJoined", strings(delta.added(), json));
    parent.set(granularity + "CyclesLeft", strings(delta.removed(), json));
    parent.set(granularity + "ToleratedCyclesJoined", strings(delta.toleratedAdded(), json));
    parent.set(granularity + "ToleratedCyclesLeft", strings(delta.toleratedRemoved(), json));
  }

  /** Counts as a problem if it breaks a rule or lands in a cycle. */
  private static boolean isProblematic(final AddedDependency dep)
  {
    // Example: a new dependency that breaks no rule but sits in a package cycle still counts,
    // since any one of the three flags is enough.
    return dep.isViolation() || dep.inComponentCycle() || dep.inPackageCycle();
  }

  /**
   * The capped form, over the already filtered and sorted list, so the bound is taken after the
   * selection.
   */
  private static ArrayNode addedDependencies(final List<AddedDependency> ordered, final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    // The stream is capped at MAX_ADDED_DEPENDENCIES before rendering. A list of 50 or fewer is
    // rendered whole, and a longer one loses its tail; after sorting, the cycle-only entries are
    // the first to go.
    for (final AddedDependency dep : ordered.stream().limit(MAX_ADDED_DEPENDENCIES).toList())
    {
      final ObjectNode node = json.createObjectNode();
      node.put("from", dep.from());
      node.put("to", dep.to());
      node.put("isViolation", dep.isViolation());
      node.put("inComponentCycle", dep.inComponentCycle());
      node.put("inPackageCycle", dep.inPackageCycle());
      node.set("kinds", kinds(dep.edges(), json));
      node.set("lines", lines(dep.edges(), json));
      array.add(node);
    }
    return array;
  }

  /** Violations first, then cycle membership, then everything else. */
  private static int readingOrder(final AddedDependency dep)
  {
    // Within snapshotDiff only 0 and 1 occur, because the filter has already removed dependencies
    // that are neither violations nor in a cycle. A dependency that is both a violation and in a
    // cycle gets 0.
    if (dep.isViolation())
    {
      return 0;
    }
    return dep.inComponentCycle() || dep.inPackageCycle() ? 1 : 2;
  }

  /**
   * The TreeSet removes repeated kinds and yields them in natural string order, so two edges of
   * the same kind produce one entry.
   */
  static ArrayNode kinds(final List<Model.Edge> edges, final ObjectMapper json)
  {
    final TreeSet<String> kinds = new TreeSet<>();
    for (final Model.Edge edge : edges)
    {
      kinds.add(edge.kind());
    }
    return strings(kinds, json);
  }

  static ArrayNode lines(final List<Model.Edge> edges, final ObjectMapper json)
  {
    final TreeSet<Integer> lines = new TreeSet<>();
    for (final Model.Edge edge : edges)
    {
      for (final Model.Site site : edge.sites())
      {
        lines.add(site.line());
      }
    }
    final ArrayNode array = json.createArrayNode();
    lines.forEach(array::add);
    return array;
  }

  /**
   * Keeps the iteration order of values, which for the TreeSets above is their sorted order.
   */
  static ArrayNode strings(final Iterable<String> values, final ObjectMapper json)
  {
    final ArrayNode array = json.createArrayNode();
    values.forEach(array::add);
    return array;
  }
}
