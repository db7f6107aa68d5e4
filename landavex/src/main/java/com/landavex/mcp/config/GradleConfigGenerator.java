/*
 * Builds a server config's project section from a Gradle build by running Gradle with a bundled
 * init script that writes a JSON model of every project, then reading that model back. The public
 * entry points normalise the paths, read the module selectors and call runGradle, readModel and
 * assemble in that order. assemble filters projects by selector and by usable Java roots, splits
 * shared roots through SourceRootOwnership, names the modules and picks one java release. It then
 * hands the result to GeneratorSupport.mergeProjectSection. One warnings list is threaded through
 * every step and returned in the Result, so non-fatal problems are reported instead of aborting.
 */
package com.landavex.mcp.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.IProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Generates a server config from a Gradle build by asking Gradle itself. A bundled init script is
 * applied via {@code --init-script} and the {@code emitArchitectureMcpModel} task is invoked with
 * {@code -Dorg.gradle.configuration-cache=false}; the model it writes as JSON (projects, source / generated
 * source directories, classpath, dependencies) is then turned into the config's modules.
 */
public final class GradleConfigGenerator {

  /**
   * What one generation produced: the file written, the module names generated, the names the
   * merge added and removed, and the include and exclude selectors that were in effect.
   */
  public record Result(
      Path configFile,
      List<String> moduleNames,
      List<String> addedModules,
      List<String> removedModules,
      List<String> moduleIncludes,
      List<String> moduleExcludes,
      List<String> warnings) {}

  /**
   * Used only when no included project declares a java release.
   */
  private static final String DEFAULT_JAVA_RELEASE = "21";
  /**
   * Upper bound for the Gradle run; past it the process is killed and the run counts as failed.
   */
  private static final long GRADLE_TIMEOUT_MINUTES = 15;

  /** Generates the config in the project root, registering all Java Gradle projects. */
  public Result generate(Path projectRoot) throws ConfigException {
    return generate(projectRoot, projectRoot, IProgressListener.NOOP);
  }

  public Result generate(Path projectRoot, IProgressListener listener) throws ConfigException {
    return generate(projectRoot, projectRoot, listener);
  }

  /**
   * Generates the config in {@code configDir} with module {@code moduleRoot} paths relative to it
   * (see {@link GeneratorSupport#relativizeRoot}).
   */
  public Result generate(Path projectRoot, Path configDir, IProgressListener listener)
      throws ConfigException {
    // Delegates with GenerateOptions.NONE as the runtime selectors.
    return generate(projectRoot, configDir, listener, GenerateOptions.NONE);
  }

  /**
   * As {@link #generate(Path,Path,IProgressListener)}, applying {@code runtime} module selectors
   * over the persisted ones; see {@link GenerateOptions}.
   */
  public Result generate(
      Path projectRoot, Path configDir, IProgressListener listener, GenerateOptions runtime)
      throws ConfigException {
    // Both paths are made absolute and normalised so that the model file, the working directory
    // and relativized roots agree however the caller spelled them.
    Path root = projectRoot.toAbsolutePath().normalize();
    Path absConfigDir = configDir.toAbsolutePath().normalize();
    // Only a build file directly in the root counts, and the check runs before any process is
    // started.
    if (!isGradleProject(root)) {
      throw new ConfigException(
          "No Gradle build file (build.gradle[.kts]) found at " + root + ".");
    }

    List<String> warnings = new ArrayList<>();
    // Selectors persisted in the config directory are read first, and the runtime options are then
    // layered on via with.
    ModuleFilter filter =
        GeneratorSupport.readModuleFilter(absConfigDir).with(runtime);

    // The model sits under the project's own build directory, so a file left by an earlier run can
    // serve as a fallback when Gradle fails.
    Path modelFile = root.resolve(MODEL_FILE);
    runGradle(root, modelFile, warnings, listener);

    JsonNode model = readModel(modelFile);
    return assemble(root, absConfigDir, model, filter, warnings);
  }

  /**
   * Classpath resource, absolute because of the leading slash; it is copied to INIT_SCRIPT_FILE,
   * which like MODEL_FILE is resolved against the project root.
   */
  static final String INIT_SCRIPT_RESOURCE = "/architecture-mcp-init.gradle";
  static final String INIT_SCRIPT_FILE = "build/architecture-mcp-init.gradle";
  static final String MODEL_FILE = "build/architecture-mcp-model.json";

  public static boolean isGradleProject(Path root) {
    return Files.isRegularFile(root.resolve("build.gradle"))
        || Files.isRegularFile(root.resolve("build.gradle.kts"));
  }

  /**
   * Runs the Gradle task on {@code root}. Any failure is demoted to a warning when a model file
   * from an earlier run exists; the caller surfaces the warnings.
   */
  private void runGradle(Path root, Path modelFile, List<String> warnings, IProgressListener listener)
      throws ConfigException {
    // The script is rewritten on every run, so the project always gets the bundled copy rather
    // than one left behind earlier.
    Path initScript = root.resolve(INIT_SCRIPT_FILE);
    writeInitScript(initScript);

    listener.progress("Extracting the build model via Gradle (configuring a large build can take minutes)", 0, -1);
    String gradle = GeneratorSupport.buildToolExecutable(root, "gradlew", "gradle");
    List<String> command =
        List.of(
            gradle,
            "--init-script",
            initScript.toString(),
            "emitArchitectureMcpModel",
            // Disable the configuration cache and isolated projects for this run.
            "-Dorg.gradle.configuration-cache=false",
            "-Dorg.gradle.unsafe.isolated-projects=false",
            "-ParchitectureMcpOut=" + modelFile);
    // Stays null on success; any other value becomes either an exception or a warning below.
    String failure = null;
    try {
      Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).start();
      // Stream Gradle's output into the progress listener. Reading the pipe also keeps the
      // process from blocking on a full buffer while we wait.
      String output = GeneratorSupport.streamOutput(process, GeneratorSupport.toolLabel(gradle), listener);
      // waitFor returns false while the process is still running at the deadline, and only then is
      // it killed.
      if (!process.waitFor(GRADLE_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
        process.destroyForcibly();
        failure = "Gradle timed out after " + GRADLE_TIMEOUT_MINUTES + " minutes.";
      } else if (process.exitValue() != 0) {
        // With stderr merged into stdout, tail keeps the last 15 lines of the combined output for
        // the message.
        failure = "Gradle exited with code " + process.exitValue() + ":\n" + tail(output);
      }
    } catch (IOException e) {
      failure = "Could not run '" + gradle + "': " + e.getMessage();
    } catch (InterruptedException e) {
      // The interrupt flag is restored, and interruption always throws, even when an older model
      // file exists.
      Thread.currentThread().interrupt();
      throw new ConfigException("Interrupted while waiting for Gradle.", e);
    }
    if (failure != null) {
      // A run that exits 0 without writing the model is not caught here; readModel then reports
      // the missing file.
      if (!Files.isRegularFile(modelFile)) {
        // No model from an earlier run to fall back on: fail with an actionable message.
        throw new ConfigException(
            failure
                + "\nCommon cause: this server process lacks your build environment (e.g. the JDK this "
                + "build requires — set JAVA_HOME accordingly). Run this in your shell, then call "
                + "generate_config again:\n"
                + GeneratorSupport.manualCommand(root, command));
      }
      // Only the first line of the failure is kept; for a non-zero exit that is the "exited with
      // code N:" line, without the output tail.
      warnings.add(
          "Gradle invocation failed ("
              + failure.lines().findFirst().orElse("")
              + ") — using the model file from a previous run.");
    }
  }

  /** Copies the bundled init script next to the model file inside the project. */
  private void writeInitScript(Path target) throws ConfigException {
    try (InputStream in = GradleConfigGenerator.class.getResourceAsStream(INIT_SCRIPT_RESOURCE)) {
      if (in == null) {
        throw new ConfigException("Missing classpath resource " + INIT_SCRIPT_RESOURCE);
      }
      // The build directory may not exist yet in a fresh checkout.
      Files.createDirectories(target.getParent());
      Files.write(target, in.readAllBytes());
    } catch (IOException e) {
      throw new ConfigException("Failed to write init script " + target + ": " + e.getMessage(), e);
    }
  }

  static String tail(String output) {
    List<String> lines = output.lines().toList();
    int from = Math.max(0, lines.size() - 15);
    return String.join("\n", lines.subList(from, lines.size()));
  }

  private static JsonNode readModel(Path modelFile) throws ConfigException {
    try {
      JsonNode model = new ObjectMapper().readTree(modelFile.toFile());
      // Only the top-level shape is validated here; the fields of each project entry are read
      // later as they are needed.
      if (model.get("projects") == null || !model.get("projects").isArray()) {
        throw new ConfigException("Unexpected model shape in " + modelFile + " (no 'projects' array).");
      }
      return model;
    } catch (IOException e) {
      throw new ConfigException("Failed to read the emitted model " + modelFile + ": " + e.getMessage(), e);
    }
  }

  /** One Gradle project's model entry plus its classified source roots. */
  private record GradleModule(
      JsonNode project, List<Path> sourceRoots, List<Path> generatedRoots) {
    String path() {
      return project.get("path").asText();
    }

    String name() {
      return project.get("name").asText();
    }

    /** The project directory, used for source-root ownership deduplication. */
    Path dir() {
      // A project entry without a dir falls back to the relative path ".".
      JsonNode dir = project.get("dir");
      return dir == null ? Path.of(".") : Path.of(dir.asText());
    }
  }

  private Result assemble(
      Path root, Path configDir, JsonNode model, ModuleFilter filter, List<String> warnings)
      throws ConfigException {
    List<JsonNode> projects = new ArrayList<>();
    model.get("projects").forEach(projects::add);

    List<GradleModule> included = new ArrayList<>();
    for (JsonNode project : projects) {
      String path = project.get("path").asText();
      String name = project.get("name").asText();
      // A null reason means the selectors keep the project, which is matched by both its path and
      // its name.
      String rejection = filter.rejectionReason(path, name);
      if (rejection != null) {
        warnings.add("Left out Gradle project '" + path + "': " + rejection + ".");
        continue;
      }

      // Declared roots are kept only when GeneratorSupport.isSourceRoot accepts them, so empty or
      // non-Java directories drop out here.
      List<Path> sourceRoots = javaRoots(project.get("sourceRoots"));
      List<Path> generatedRoots = javaRoots(project.get("generatedSourceRoots"));
      // The warning lists the declared roots, unfiltered, so the user can see why none qualified.
      if (sourceRoots.isEmpty() && generatedRoots.isEmpty()) {
        warnings.add(
            "Skipped Gradle project '"
                + path
                + "': no source root containing java files (declared: "
                + declaredRoots(project)
                + ").");
        continue;
      }
      included.add(new GradleModule(project, sourceRoots, generatedRoots));
    }

    // Ownership is resolved after filtering, so projects left out by selectors or lacking Java
    // roots cannot claim a root.
    included = assignSharedRoots(root, included, warnings);

    // The hint about widening selectors appears only when the filter is not the default one.
    if (included.isEmpty()) {
      throw new ConfigException(
          "No Gradle projects with java sources found under "
              + root
              + (filter.isDefault()
                  ? ""
                  : " that " + filter.describe() + " leaves in — widen the includes"
                      + ", or clear entries with the removeModulePatterns argument"));
    }

    List<JsonNode> includedProjects =
        included.stream().map(GradleModule::project).toList();
    // Names are derived from the included projects only, so excluded projects neither cause name
    // clashes nor appear as dependencies.
    Map<String, String> nameByPath = moduleNames(includedProjects, warnings);
    String javaRelease = pickJavaRelease(includedProjects, warnings);

    ObjectMapper json = new ObjectMapper();
    ObjectNode projectNode = json.createObjectNode();
    projectNode.put("javaRelease", javaRelease);
    ArrayNode modules = json.createArrayNode();
    for (GradleModule module : included) {
      modules.add(assembleModule(json, root, configDir, module, nameByPath, warnings));
    }
    projectNode.set("modules", modules);

    // Merge the generated project section into any existing server config.
    List<String> newNames = new ArrayList<>(nameByPath.values());
    // The generated section is merged with the existing config in configDir, using the same
    // filter.
    GeneratorSupport.Merge merge =
        GeneratorSupport.mergeProjectSection(configDir, projectNode, newNames, filter);

    return new Result(
        merge.configFile(),
        newNames,
        merge.addedModules(),
        merge.removedModules(),
        filter.includes(),
        filter.excludes(),
        warnings);
  }

  /**
   * Resolves source roots that several projects declare via {@link SourceRootOwnership}, so each
   * root is kept by only the project that owns it. Modules left with no own roots are dropped.
   */
  private static List<GradleModule> assignSharedRoots(
      Path root, List<GradleModule> modules, List<String> warnings) {
    // Each claim pools the regular and generated roots, so ownership is decided across both kinds.
    List<SourceRootOwnership.Claim> claims =
        modules.stream()
            .map(
                module ->
                    new SourceRootOwnership.Claim(
                        module.path(),
                        module.dir(),
                        Stream.concat(module.sourceRoots().stream(), module.generatedRoots().stream())
                            .toList()))
            .toList();
    SourceRootOwnership ownership = SourceRootOwnership.resolve(root, claims, warnings);

    List<GradleModule> kept = new ArrayList<>();
    for (GradleModule module : modules) {
      // Roots are filtered per kind so each surviving root keeps its regular or generated
      // classification.
      List<Path> sourceRoots =
          module.sourceRoots().stream().filter(dir -> ownership.owns(module.path(), dir)).toList();
      List<Path> generatedRoots =
          module.generatedRoots().stream()
              .filter(dir -> ownership.owns(module.path(), dir))
              .toList();
      // A module can lose every root to other projects, and it is then skipped just as one with no
      // Java roots would be.
      if (sourceRoots.isEmpty() && generatedRoots.isEmpty()) {
        warnings.add(
            "Skipped Gradle project '"
                + module.path()
                + "': every source root it declares belongs to another project.");
        continue;
      }
      kept.add(new GradleModule(module.project(), sourceRoots, generatedRoots));
    }
    return kept;
  }

  /**
   * Assigns a module name per project. The Gradle project name is used when it is unique across
   * the build; otherwise the path-derived name is used so the modules do not collide.
   */
  private static Map<String, String> moduleNames(List<JsonNode> projects, List<String> warnings) {
    // Counting first means both holders of a duplicated name fall back to path-derived names, not
    // just the second one seen.
    Map<String, Integer> nameCounts = new HashMap<>();
    for (JsonNode project : projects) {
      nameCounts.merge(project.get("name").asText(), 1, Integer::sum);
    }
    Map<String, String> byPath = new HashMap<>();
    Set<String> used = new HashSet<>();
    for (JsonNode project : projects) {
      String name = project.get("name").asText();
      String path = project.get("path").asText();
      // A name is kept only if it is unique in the build and not already taken by a derived name.
      // For example, ':a:util' and ':b:util', both named util, become 'a-util' and 'b-util'.
      if (nameCounts.get(name) <= 1 && used.add(name)) {
        byPath.put(path, name);
      } else {
        // The root path ':' keeps the project name; other paths drop the leading colon and turn
        // the rest into dashes, so ':a:util' gives 'a-util'.
        String baseName = path.equals(":") ? name : path.substring(1).replace(':', '-');
        String pathName = baseName;
        // A derived name that is already used gets a counter starting at 2, e.g. 'a-util-2', then
        // 'a-util-3'.
        for (int i = 2; !used.add(pathName); i++) {
          pathName = baseName + "-" + i;
        }
        warnings.add("Gradle project name '" + name + "' is not unique — using '" + pathName + "'.");
        byPath.put(path, pathName);
      }
    }
    return byPath;
  }

  /**
   * Picks the most common java release among the included projects; ties go to the higher
   * numeric release.
   */
  static String pickJavaRelease(List<JsonNode> projects, List<String> warnings) {
    Map<String, Integer> counts = new HashMap<>();
    for (JsonNode p : projects) {
      JsonNode release = p.get("javaRelease");
      if (release != null && !release.isNull()) {
        // Releases are normalised before counting, so '1.8' and '8' fall into the same bucket.
        counts.merge(normalizeRelease(release.asText()), 1, Integer::sum);
      }
    }
    if (counts.isEmpty()) {
      warnings.add("No java release declared by any project — defaulting to " + DEFAULT_JAVA_RELEASE + ".");
      return DEFAULT_JAVA_RELEASE;
    }
    // The highest count wins, with ties broken by the numeric value: {17=2, 21=2} yields 21, and a
    // non-numeric key ranks as 0.
    String winner =
        counts.entrySet().stream()
            .max(Map.Entry.<String, Integer>comparingByValue().thenComparing(e -> numericRelease(e.getKey())))
            .orElseThrow()
            .getKey();
    // The warning appears whenever more than one release is seen, even if the winner is clear.
    if (counts.size() > 1) {
      warnings.add(
          "Projects declare mixed java releases " + counts.keySet() + " — using the most common: " + winner + ".");
    }
    return winner;
  }

  private static String normalizeRelease(String release) {
    // Only a '1.' prefix is stripped: '1.8' becomes '8', while '11' stays '11' because it does not
    // start with '1.'.
    return release.startsWith("1.") ? release.substring(2) : release;
  }

  private static int numericRelease(String release) {
    try {
      return Integer.parseInt(release);
    } catch (NumberFormatException e) {
      // An unparseable release ranks as 0, so it loses a tie to any numeric one.
      return 0;
    }
  }

  private static ObjectNode assembleModule(
      ObjectMapper json,
      Path root,
      Path configDir,
      GradleModule module,
      Map<String, String> nameByPath,
      List<String> warnings) {
    JsonNode project = module.project();
    ObjectNode node = json.createObjectNode();
    // Always present, because nameByPath was built from the same included modules.
    node.put("name", nameByPath.get(module.path()));
    node.put(
        "moduleRoot",
        GeneratorSupport.relativizeRoot(root, configDir, module.dir(), warnings));

    ArrayNode sourceRoots = json.createArrayNode();
    module.sourceRoots().forEach(dir -> sourceRoots.add(GeneratorSupport.relativizeRoot(root, configDir, dir, warnings)));
    node.set("sourceRoots", sourceRoots);
    // generatedSourceRoots is written only when non-empty, whereas sourceRoots and classpath are
    // always written, possibly empty.
    if (!module.generatedRoots().isEmpty()) {
      ArrayNode generatedRoots = json.createArrayNode();
      module.generatedRoots()
          .forEach(dir -> generatedRoots.add(GeneratorSupport.relativizeRoot(root, configDir, dir, warnings)));
      node.set("generatedSourceRoots", generatedRoots);
    }

    // Classpath entries from the model, deduplicated in their original order.
    Set<String> classpath = new LinkedHashSet<>();
    JsonNode entries = project.get("classpath");
    if (entries != null) {
      // normalizeHome runs before insertion, so entries that normalise to the same string collapse
      // into one.
      entries.forEach(entry -> classpath.add(GeneratorSupport.normalizeHome(entry.asText())));
    }
    ArrayNode classpathArray = json.createArrayNode();
    classpath.forEach(classpathArray::add);
    node.set("classpath", classpathArray);

    // `dependsOn` only lists included projects, never the module itself.
    Set<String> dependsOn = new LinkedHashSet<>();
    JsonNode deps = project.get("dependsOn");
    if (deps != null) {
      for (JsonNode dep : deps) {
        // Dependency paths map to module names; projects that were excluded or skipped have no
        // entry and are dropped.
        String depName = nameByPath.get(dep.asText());
        // Compared against this module's own assigned name, so a self-reference never appears.
        if (depName != null && !depName.equals(node.get("name").asText())) {
          dependsOn.add(depName);
        }
      }
    }
    if (!dependsOn.isEmpty()) {
      ArrayNode dependsArray = json.createArrayNode();
      dependsOn.forEach(dependsArray::add);
      node.set("dependsOn", dependsArray);
    }

    return node;
  }

  /** Source roots that contain at least one Java file. */
  private static List<Path> javaRoots(JsonNode roots) {
    List<Path> usable = new ArrayList<>();
    if (roots != null) {
      for (JsonNode dir : roots) {
        Path path = Path.of(dir.asText());
        // Each declared root is tested on its own, so one project can keep some of its roots and
        // lose others.
        if (GeneratorSupport.isSourceRoot(path)) {
          usable.add(path);
        }
      }
    }
    return usable;
  }

  private static List<String> declaredRoots(JsonNode project) {
    List<String> declared = new ArrayList<>();
    // Both keys are listed in this order, with no Java-file filtering, for use in the skip
    // warning.
    for (String key : List.of("sourceRoots", "generatedSourceRoots")) {
      JsonNode roots = project.get(key);
      if (roots != null) {
        roots.forEach(dir -> declared.add(dir.asText()));
      }
    }
    return declared;
  }
}
