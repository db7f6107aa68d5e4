/*
 * Builds, with a shared ObjectMapper, the JsonSchema descriptions of nested reply objects that
 * several tool replies reuse: violations, dependencies, cycles, cyclicity ratchets, snapshot
 * diffs, added dependencies, artifact descriptions and baselines. Each static method starts a
 * fresh JsonSchema.object and chains field declarations onto it. Larger schemas call smaller ones,
 * so rescanResult nests snapshotDiff, which in turn nests violation, cyclicityDelta and
 * addedDependency. The field names and optionality here describe the JSON that RescanSourcesJson
 * emits, so a key renamed in one place has to be renamed in the other. No state is kept between
 * calls, and each call returns a newly built schema.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The declared shapes of the nested objects that recur in several tools' replies.
 */
final class ReplySchemas
{
  /**
   * Static-only holder; the private constructor keeps it from being instantiated.
   */
  private ReplySchemas()
  {
  }

  /** One illegal dependency under one .arc file. */
  static JsonSchema violation(final ObjectMapper json)
  {
    // Six keys are required, but toArtifact is declared with field rather than requiredField. This
    // matches RescanSourcesJson.violations, which leaves toArtifact out when the target has no
    // artifact. The renderer fills kinds and lines from sets, so each array holds distinct values
    // in sorted order.
    return JsonSchema.object(json, "One illegal dependency under one .arc file.").requiredField("from", "string", "the offending component")
        .requiredField("to", "string", "what it illegally depends on").requiredField("arcFile", "string", "the .arc file whose rules it breaks")
        .requiredField("fromArtifact", "string", "the artifact the offender is assigned to").field("toArtifact", "string", "the target's artifact; absent when unassigned")
        .requiredField("verdict", "string", "which kind of denial (a DENIED_* status)").scalarArray("kinds", "string", "the dependency kinds realizing it")
        .scalarArray("lines", "integer", "the source lines in 'from' where it occurs");
  }

  /** One dependency between two nodes. */
  static JsonSchema dependency(final ObjectMapper json, final String description)
  {
    // The caller supplies the description, so the same shape can serve in different places, for
    // example as the element of a cycle's deps. Its flag is named violation, while the shape in
    // addedDependency names the matching flag isViolation and adds two cycle flags.
    return JsonSchema.object(json, description).requiredField("from", "string", "the depending component or package").requiredField("to", "string", "the depended-upon component or package")
        .requiredField("violation", "boolean", "true when this dependency is ALSO a violation").scalarArray("kinds", "string", "the dependency kinds realizing it")
        .scalarArray("lines", "integer", "the source lines in 'from'");
  }

  /** One strongly-connected group, addressed by the nodes it contains. */
  static JsonSchema cycle(final ObjectMapper json)
  {
    // Reason is optional and, per its text, appears only for a tolerated group. The deps array
    // reuses the dependency shape and lists every dependency inside the group, not a minimal set
    // to cut.
    return JsonSchema.object(json, "One strongly-connected group.").requiredField("module", "string", "the module it lives in")
        .requiredField("size", "integer", "how many nodes it has").requiredField("tolerated", "boolean", "whether the tolerance policy excuses it")
        .field("reason", "string", "why it is tolerated; present only when it is")
        .scalarArray("nodes", "string", "the componentIds or package ids in the group")
        .objectArray("deps", ReplySchemas.dependency(json, "A dependency inside the cycle."), "ALL dependencies participating in the cycle \u2014 NOT a cut set");
  }

  /** Component and package cyclicity, identically shaped. */
  static JsonSchema cyclicityDelta(final ObjectMapper json, final String description)
  {
    // Used twice in snapshotDiff, once for components and once for packages. Example: a baseline
    // of 4 and a current value of 3 give a delta of -1, the direction the ratchet allows. The
    // numbers come from the model's CyclicityDelta, not from this schema.
    return JsonSchema.object(json, description).requiredField("baseline", "integer", "the value at the comparison point").requiredField("current", "integer", "the value now")
        .requiredField("delta", "integer", "current minus baseline; must never be positive");
  }

  /** The fields one comparison reports, shared by both of its directions. */
  static JsonSchema snapshotDiff(final ObjectMapper json, final String description)
  {
    // Each call builds its own violation schema for the added and removed lists. The
    // problematicAddedDependenciesTotal count is the size of the full filtered list, while the
    // array below it stops at 50 entries. So for 73 problematic dependencies the reply says 73 and
    // lists 50.
    final JsonSchema diff = JsonSchema.object(json, description).objectArray("addedViolations", ReplySchemas.violation(json), "violations that appeared \u2014 must stay empty")
        .objectArray("removedViolations", ReplySchemas.violation(json), "violations that were resolved").objectField("componentCyclicity", ReplySchemas.cyclicityDelta(json, "component cyclicity"), "the ratchet")
        .objectField("packageCyclicity", ReplySchemas.cyclicityDelta(json, "package cyclicity"), "the ratchet")
        .requiredField("problematicAddedDependenciesTotal", "integer", "how many newly appeared dependencies are violations or sit inside a cycle; the list below carries at most the first 50 of them")
        .objectArray("problematicAddedDependencies", ReplySchemas.addedDependency(json),
            "new dependencies that break a rule or land in a cycle, violations first. New couplings that do "
                + "neither are not listed \u2014 that is just the project growing, and on a first scan it is every "
                + "dependency there is");
    // Adds four string arrays for each granularity, eight in all, with names such as
    // componentCyclesJoined and packageToleratedCyclesLeft. These match the keys
    // RescanSourcesJson.setMembership builds from the same prefixes. The return values are not
    // reassigned, so this relies on scalarArray adding the field to diff itself.
    for(final String granularity : new String[]
    {
        "component", "package"
        })
    {
      diff.scalarArray(granularity + "CyclesJoined", "string", "nodes that joined a flagged " + granularity + " cycle");
      diff.scalarArray(granularity + "CyclesLeft", "string", "nodes that left a flagged " + granularity + " cycle");
      diff.scalarArray(granularity + "ToleratedCyclesJoined", "string", "nodes that joined a TOLERATED " + granularity + " cycle \u2014 information, not ratchet input");
      diff.scalarArray(granularity + "ToleratedCyclesLeft", "string", "nodes that left a tolerated " + granularity + " cycle");
    }
    return diff;
  }

  /** One dependency that did not exist at the comparison point. */
  static JsonSchema addedDependency(final ObjectMapper json)
  {
    // The renderer lists only entries where at least one of isViolation, inComponentCycle and
    // inPackageCycle is true, so a listed entry never has all three false.
    return JsonSchema.object(json, "A dependency that did not exist at the comparison point.").requiredField("from", "string", "the depending component")
        .requiredField("to", "string", "the depended-upon component").requiredField("isViolation", "boolean", "true is a regression to back out")
        .requiredField("inComponentCycle", "boolean", "whether it sits in a component cycle").requiredField("inPackageCycle", "boolean", "whether it sits in a package cycle")
        .scalarArray("kinds", "string", "the dependency kinds realizing it").scalarArray("lines", "integer", "the source lines in 'from'");
  }

  /** The rescan_sources reply; its diff holds two snapshot diffs. */
  static JsonSchema rescanResult(final ObjectMapper json, final String description)
  {
    // Top-level reply of rescan_sources. The diff object nests two snapshotDiff schemas, and every
    // level is marked nullable: diff is null when the parse failed, and sinceSessionBaseline is
    // null while the active baseline has drifted. The message and syntaxErrors fields are
    // described as present only on a parse failure, and baselineDrift only when some baseline
    // drifted. These match the branches in RescanSourcesJson.toNode.
    return JsonSchema.object(json, description).requiredField("ok", "boolean", "false when the sources did not compile").requiredField("parseFailed", "boolean", "true when the scan was rejected as a whole")
        .requiredField("arcRulesStale", "boolean",
            "a loaded .arc file changed on disk; run reload_all before trusting the violations")
        .requiredField("modulesScanned", "integer", "how many modules were scanned").requiredField("totalFiles", "integer", "how many source files were indexed")
        .field("message", "string", "present only on a parse failure: what was NOT advanced")
        .objectArray("syntaxErrors", JsonSchema.object(json, "A compile error that rejected the scan.").requiredField("component", "string", "the offending component")
            .requiredField("line", "integer", "line").requiredField("column", "integer", "column").requiredField("message", "string", "the compiler's message"),
            "present only on a parse failure")
        .objectArray("ambiguousComponents", JsonSchema.object(json, "One componentId minted from more than one source file.").requiredField("componentId", "string", "the colliding id")
            .scalarArray("sourceFiles", "string", "the files that claim it"), "id collisions that make edge resolution arbitrary")
        .objectArray("duplicateFqns", JsonSchema.object(json, "One FQN declared by more than one component.").requiredField("fqn", "string", "the duplicated fully-qualified name")
            .scalarArray("componentIds", "string", "the components declaring it"), "cross-component ambiguity, which weakens completeness claims")
        .scalarArray("configWarnings", "string",
            "architecture-mcp.json contradicting itself (a dependsOn naming no configured module, a source root two modules claim, a module that indexed nothing). Each names its own remedy; nothing here failed the scan")
        .scalarArray("architectureWarnings", "string",
            "the .arc side: artifacts that matched no component and are not marked 'optional' (their rules are "
                + "inert), and deprecated artifacts that still hold components (the unfinished part of a "
                + "migration, reported nowhere else). Warnings, not failures")
        .objectArray("baselineDrift", JsonSchema.object(json, "A baseline that has outlived its configuration.").requiredField("name", "string", "its name")
            .requiredField("active", "boolean", "whether it is the active one").requiredField("status", "string", "DRIFTED or UNVERIFIABLE").requiredField("reason", "string", "what happened, and what to do"),
            "present ONLY when something has drifted. While an ACTIVE entry is listed, diff.sinceSessionBaseline "
                + "is null \u2014 re-anchor with create_baseline, and clean the rest up with remove_baseline "
                + "{drifted:true}")
        .objectField("diff", JsonSchema.object(json, "What changed, from two viewpoints.").objectField("sinceLastRescan", ReplySchemas.snapshotDiff(json, "since the previous scan"), "what your latest edits did \u2014 watch this in a fix loop").nullable("sinceLastRescan").objectField("sinceSessionBaseline", ReplySchemas.snapshotDiff(json, "since the active baseline"), "net change, so intermediate rescans cannot hide the direction; NULL when baselineDrift is present \u2014 the reference point is gone").nullable("sinceSessionBaseline"), "the ratchet report; NULL when the parse failed").nullable("diff");
  }

  /**
   * One artifact's shape, as one .arc file declares it.
   */
  static JsonSchema artifactDescription(ObjectMapper json)
  {
    // Element shape for interfaces: a name plus include and exclude patterns.
    JsonSchema patterns =
        JsonSchema.object(json, "A named region matched by include/exclude patterns.")
            .requiredField("name", "string", "its name")
            .scalarArray("includes", "string", "the include patterns")
            .scalarArray("excludes", "string", "the exclude patterns");
    // Element shape for connectors: the interface shape plus reachableInterfaces.
    JsonSchema connector = JsonSchema.object(json, "An outbound channel and what it may reach.")
        .requiredField("name", "string", "its name")
        .scalarArray("includes", "string", "the include patterns")
        .scalarArray("excludes", "string", "the exclude patterns")
        .scalarArray("reachableInterfaces", "string", "the interfaces this connector may reach, transitively");
    // Only file is required; parent is optional and is set when the artifact is nested. Nesting is
    // expressed through names in parent and nested, not by embedding child objects.
    return JsonSchema.object(json, "One artifact's shape, as one .arc file declares it.")
        .requiredField("file", "string", "the .arc file this description comes from")
        .field("parent", "string", "the enclosing artifact, when nested")
        .scalarArray("modifiers", "string", "declared modifiers (public, optional, ...)")
        .scalarArray("includes", "string", "the include patterns")
        .scalarArray("excludes", "string", "the exclude patterns")
        .objectArray("interfaces", patterns, "inbound entry points")
        .objectArray("connectors", connector, "outbound channels")
        .scalarArray("nested", "string", "the fully qualified names of the artifacts declared inside this one");
  }

  /** The saved baselines, the active one, and any that have drifted. */
  static JsonSchema baselines(final ObjectMapper json, final String description)
  {
    // activeBaseline is both required and nullable, so the key is always present and holds null
    // before the first clean scan. The two drift statuses have different effects: a DRIFTED active
    // baseline makes rescan_sources withhold sinceSessionBaseline, while an UNVERIFIABLE one still
    // has its diff served.
    return JsonSchema.object(json, description)
        .requiredField("activeBaseline", "string", "the baseline diffs are measured against; null before the first clean scan")
        .nullable("activeBaseline")
        .objectArray("baselines", JsonSchema.object(json, "A saved reference point.")
            .requiredField("name", "string", "its name")
            .requiredField("active", "boolean", "whether it is the active one"),
            "every saved baseline")
        .objectArray("baselineDrift",
            JsonSchema.object(json, "A baseline that has outlived its configuration.")
                .requiredField("name", "string", "its name")
                .requiredField("active", "boolean", "whether it is the active one \u2014 the entry that costs something now")
                .requiredField("status", "string", "DRIFTED (known not to match: its diff is withheld while active) or UNVERIFIABLE (predates scope recording, so it cannot be checked; its diff is still served)")
                .requiredField("reason", "string", "what changed: modules removed, or whose roots moved"),
            "present ONLY when something has drifted. Such a baseline is not a usable reference point; while "
                + "the ACTIVE one is drifted rescan_sources withholds sinceSessionBaseline. Clean them up "
                + "with remove_baseline {drifted:true}");
  }
}
