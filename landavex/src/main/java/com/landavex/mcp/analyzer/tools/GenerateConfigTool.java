/*
 * Exposes the service's config generation as the generate_config tool. call() turns the three
 * optional string arrays in the arguments into a GenerateOptions, hands it to the injected
 * IToolService, and rebuilds the returned GenerateConfigResult as a JSON reply whose keys follow
 * outputSchema. A ConfigException from the service is rethrown unchecked, keeping its message.
 * Both schemas are assembled with the JsonSchema fluent builder, and description() carries the
 * caller-facing text.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.GenerateConfigResult;
import com.landavex.mcp.config.ConfigException;
import com.landavex.mcp.config.GenerateOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool wrapper for {@link IToolService#generateConfig}: bootstraps {@code architecture-mcp.json}
 * from the project's build files and initializes the server from it.
 */
public class GenerateConfigTool implements Tool
{
   /**
    * The only collaborator: every piece of real work, from writing the file to reloading, is
    * delegated to it.
    */
   private final IToolService m_service;

   public GenerateConfigTool(IToolService service)
   {
      m_service = service;
   }

   @Override
   public String name()
   {
      // The text in description() tells callers to "call generate_config again", so a rename must
      // be reflected there too.
      return "generate_config";
   }

   @Override
   public String description()
   {
      // The text promises behaviour this class does not implement itself, such as the module
      // filter semantics and what is regenerated. It also names reply keys that call() writes
      // (addedModules, removedModules, moduleFilter, warnings, rescan), so keep those names in
      // step when changing either side.
      return "Bootstrap: creates architecture-mcp.json from the project's existing build files and "
            + "then initializes this server from it IN PLACE — after a successful call, every other "
            + "tool of this server works immediately, no reconnect needed. Call this when the server "
            + "reports it is not configured. "
            + "Supports Maven (pom.xml: module structure from a static walk of the pom tree, "
            + "classpaths via dependency:build-classpath) and Gradle (an init script is injected via "
            + "--init-script — the build files are never modified — and Gradle itself reports each JVM "
            + "project's source roots, generated roots, project dependencies, and resolved EXTERNAL "
            + "classpath without building any subproject). Source roots are taken from the build files "
            + "themselves (Maven: <build><sourceDirectory> and build-helper add-source, with src/main/java "
            + "only as the default; Gradle: the source sets), so unconventional layouts are picked up — "
            + "a root is kept when it actually contains java files (an existing but still empty "
            + "src/main/java is kept too, since a new module owns it before it has code), and a module "
            + "with no usable root is skipped with a warning. In both cases sibling/project dependencies "
            + "are converted to 'dependsOn' so internal code resolves to source, and jars under the user "
            + "home are written portably as '~/...'. If the build invocation fails because this server "
            + "process lacks your shell environment (e.g. the JDK the build pins), the error contains the "
            + "exact command to run manually in your shell — run it, then call generate_config again; it "
            + "will pick up the produced classpath files. "
            + "A build reactor is not the same thing as an architecture, so two things it says are "
            + "overruled. "
            + "(1) MODULE FILTER: the top-level 'moduleFilter' of architecture-mcp.json — an "
            + "'includes'/'excludes' pair of patterns — decides which modules the generated configuration "
            + "covers; anything it leaves out is left out entirely: not parsed, no components, no cycles "
            + "or violations, and other modules' dependsOn references to it are dropped. Use it for "
            + "modules with code but no design intent worth checking (documentation, support/tooling, "
            + "samples, vendored sources). A single include such as 'com.example.**' states the rule the "
            + "project follows and leaves every stray module out without naming any of them, which is "
            + "what a large reactor with test and sample modules buried deep in the tree needs; "
            + "'excludes' carves exceptions back out and always beats an include. No includes means the "
            + "implicit '**'. Patterns match the WHOLE module name broken at '.': '**' matches anything, "
            + "a single '*' matches within one dot-separated segment, '?' one character, everything else "
            + "is literal. Pass 'includeModules' / 'excludeModules' to add entries and 'removeModulePatterns' "
            + "to drop them; the section is PERSISTED outside the regenerated 'project' section, so — "
            + "unlike deleting a module by hand — the decision survives every future regeneration. The "
            + "reply's 'moduleFilter' reports what is now in force. Note that a filtered-out module's types "
            + "stop being internal: under Maven they resolve from its jar as 'External/...', under Gradle "
            + "they do not resolve at all, so do not drop a module others genuinely depend on unless you "
            + "mean it. "
            + "(2) SHARED SOURCE ROOTS: when two modules compile the same directory (Maven build-helper "
            + "add-source pointing at a sibling, a Gradle srcDir from another project), it is assigned "
            + "to the module it physically lies inside — the other still sees those types, as the "
            + "owner's components. Both decisions are reported in 'warnings'. "
            + "On first run the generated configuration contains no .arc files, so the server starts "
            + "in cycles-only mode; use explain_architecture_dsl to author architecture rules with "
            + "the user afterwards. Safe to RE-RUN whenever the build structure changes (modules "
            + "added or removed, dependencies bumped): only the 'project' section is regenerated — "
            + "hand-authored parts of the existing file (arcFiles, cycles tolerances, ...) are "
            + "preserved untouched — and the result reports 'addedModules'/'removedModules'. "
            + "This can run for minutes on a large build; it streams notifications/progress (the "
            + "build tool's own output plus parse progress), so pass a progressToken and don't "
            + "assume it hung. "
            + "This call IS a reload: the configuration is applied, the .arc files recompiled and "
            + "the sources re-parsed in place, so do NOT follow it with reload_all. The result "
            + "carries a 'rescan' object with the same payload rescan_sources returns, so you can see "
            + "what the new configuration actually produced — parseFailed/syntaxErrors, the ambiguity "
            + "signals, and especially 'configWarnings' and 'architectureWarnings', which describe the "
            + "file this call just wrote. Note its 'diff.sinceLastRescan' is measured against the scan "
            + "this call performed and so is empty by construction; 'sinceSessionBaseline' is the "
            + "meaningful one.";
   }

   @Override
   public boolean worksUnconfigured()
   {
      // Meaningful before the server has a configuration — running it is what produces one.
      return true;
   }

   @Override
   public JsonNode inputSchema(ObjectMapper json)
   {
      // All three arrays are declared through scalarArray, which adds nothing to 'required'. An
      // empty argument object is therefore valid and means no edits to the persisted filter.
      return JsonSchema.object(json, "Optional edits to the persisted module filter.")
            .scalarArray(
                  "includeModules",
                  "string",
                  "Module names or patterns to ADD to 'moduleFilter.includes' in architecture-mcp.json. "
                        + "Once there is one include, a module must match it to be configured at all — which is "
                        + "how a single 'com.example.**' keeps stray test and sample modules out without naming "
                        + "them. Patterns match the whole name and break at '.': '**' matches anything, '*' "
                        + "anything within one dot-separated segment, '?' one character, everything else literal "
                        + "(so a plain name is an exact match). Gradle projects match on the project path "
                        + "(':tools:support') or the project name.")
            .scalarArray(
                  "excludeModules",
                  "string",
                  "Patterns to ADD to 'moduleFilter.excludes' — the exceptions, checked first, so an exclude "
                        + "always beats an include. Same pattern syntax.")
            .scalarArray(
                  "removeModulePatterns",
                  "string",
                  "Entries to REMOVE from 'moduleFilter' (either list), matched exactly as written and never "
                        + "by pattern, so a family a caller never mentioned cannot be dropped along with it.")
            .build();
   }

   @Override
   public JsonNode outputSchema(ObjectMapper json)
   {
      // Only configFile, sourceFiles and arcFilesLoaded are required. The nested moduleFilter
      // schema is created with a null description, so JsonSchema writes no description key at that
      // level and objectField then supplies it. call() additionally writes 'ok' and 'note'.
      return JsonSchema.object(json, "The configuration written, and what it covers.")
            .requiredField("configFile", JsonSchema.STRING, "the architecture-mcp.json that was written")
            .scalarArray("modules", JsonSchema.STRING, "the modules it configures")
            .requiredField("sourceFiles", JsonSchema.INTEGER, "how many source files those modules hold")
            .scalarArray("addedModules", JsonSchema.STRING, "modules new since the previous run")
            .scalarArray("removedModules", JsonSchema.STRING, "modules that disappeared")
            .objectField(
                  "moduleFilter",
                  JsonSchema.object(json, null)
                        .scalarArray(
                              "includes",
                              JsonSchema.STRING,
                              "the 'moduleFilter.includes' patterns now in force; empty means the implicit '**'")
                        .scalarArray("excludes", JsonSchema.STRING, "the 'moduleFilter.excludes' patterns now in force"),
                  "the module filter now in force, including entries persisted by earlier runs — what a "
                        + "missing module went missing by")
            .scalarArray("warnings", JsonSchema.STRING, "anything that needs a human look")
            .requiredField(
                  "arcFilesLoaded",
                  JsonSchema.INTEGER,
                  "how many .arc files are in force afterwards; 0 means cycles-only mode")
            .objectField(
                  "rescan",
                  ReplySchemas.rescanResult(json, "the model this configuration produced"),
                  "the same payload rescan_sources returns — generating a configuration reloads the server, so "
                        + "this reports what got loaded, including configWarnings and architectureWarnings about "
                        + "the file just written")
            .build();
   }

   @Override
   public JsonNode call(JsonNode arguments, ObjectMapper json)
   {
      // The argument order is includes, excludes, removals. strings() yields an empty list for any
      // absent or null key, so a call with no arguments passes three empty lists.
      var options =
            new GenerateOptions(
                  strings(arguments, "includeModules"),
                  strings(arguments, "excludeModules"),
                  strings(arguments, "removeModulePatterns"));
      GenerateConfigResult result;
      try
      {
         // The result is read only after the service returns, so every field below reflects the
         // configuration just written.
         result = m_service.generateConfig(options);
      }
      catch (ConfigException e)
      {
         // call() declares no checked exceptions and, as an override, cannot add one. The
         // ConfigException is therefore wrapped, and its message and cause are kept so the caller
         // still sees the service's reason.
         throw new IllegalStateException(e.getMessage(), e);
      }

      ObjectNode root = json.createObjectNode();
      // Always true here, because the only failure path throws before this point.
      root.put("ok", true);
      root.put("configFile", result.configFile());
      ArrayNode modules = json.createArrayNode();
      // Each result list is copied into a fresh ArrayNode in the list's own iteration order; an
      // empty list yields an empty array rather than a missing key.
      result.modules().forEach(modules::add);
      root.set("modules", modules);
      ArrayNode added = json.createArrayNode();
      result.addedModules().forEach(added::add);
      root.set("addedModules", added);
      ArrayNode removed = json.createArrayNode();
      result.removedModules().forEach(removed::add);
      root.set("removedModules", removed);
      // Reports the includes and excludes the result says are in force, including entries
      // persisted by earlier runs, not merely the edits passed in through options.
      ObjectNode filter = json.createObjectNode();
      ArrayNode includes = json.createArrayNode();
      result.moduleIncludes().forEach(includes::add);
      filter.set("includes", includes);
      ArrayNode excludes = json.createArrayNode();
      result.moduleExcludes().forEach(excludes::add);
      filter.set("excludes", excludes);
      root.set("moduleFilter", filter);
      // The key is 'sourceFiles', matching outputSchema, even though the accessor is
      // sourceFilesIndexed.
      root.put("sourceFiles", result.sourceFilesIndexed());
      ArrayNode warnings = json.createArrayNode();
      result.warnings().forEach(warnings::add);
      root.set("warnings", warnings);
      // outputSchema declares this object through ReplySchemas.rescanResult, so that schema and
      // RescanSourcesJson must describe the same shape.
      root.set("rescan", RescanSourcesJson.toNode(result.rescan(), json));
      root.put("arcFilesLoaded", result.arcFilesLoaded());
      // The note is chosen by arcFilesLoaded. For 0 it points to explain_architecture_dsl
      // (cycles-only mode); for 3 it reads "... 3 .arc file(s) were recompiled and are in force
      // ...".
      root.put(
            "note",
            result.arcFilesLoaded() == 0
                  ? "Server initialized — all tools are live now. No .arc files are configured yet "
                        + "(cycles-only mode): call explain_architecture_dsl before authoring "
                        + "architecture rules with the user."
                  : "Server initialized — all tools are live now. "
                        + result.arcFilesLoaded()
                        + " .arc file(s) were recompiled and are in force; the 'rescan' object reports the "
                        + "violations and cycles the regenerated configuration produces against them.");
      return root;
   }

   /**
    * Optional string arrays: absent and explicitly-null are both "nothing to add".
    */
   private static List<String> strings(JsonNode arguments, String name)
   {
      // A null arguments object, meaning a call with no arguments at all, is handled like a
      // missing key.
      JsonNode node = arguments == null ? null : arguments.get(name);
      if (node == null || node.isNull())
      {
         // Returns an immutable empty list, so callers must not add to what this method returns.
         return List.of();
      }
      // A bare string such as "com.example.**" is rejected rather than treated as a one-element
      // list.
      if (!node.isArray())
      {
         throw new IllegalArgumentException("'" + name + "' must be an array of strings.");
      }
      var values = new ArrayList<String>();
      // Each entry goes through asText, so a non-string entry is converted instead of rejected;
      // for example, the number 5 becomes "5".
      node.forEach(entry -> values.add(entry.asText()));
      return values;
   }
}
