/*
 * Builds the project section of the server config from a Maven pom tree. generate checks for a
 * root pom.xml, walks the tree through walk and load, drops packaging-pom modules, filter
 * rejections and modules without java sources, then lets assignSharedRoots give each shared source
 * root to one module. runMaven then has Maven write one classpath file per module, and assemble
 * turns those files into classpath and dependsOn entries and merges the result into the config
 * directory. Parsed poms are cached in m_poms for the generator's lifetime; load, inTreeParent and
 * existingEntry all use this cache, so existingEntry only finds poms that an earlier walk loaded.
 */
package com.landavex.mcp.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.IProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Generates a server config from a Maven build. The modules come from a static walk of the pom
 * tree ({@code <modules>}, recursively); each module's source roots come from its
 * {@code <build><sourceDirectory>} (default {@code src/main/java}) and build-helper
 * {@code add-source} executions, inherited from in-tree parents. The classpaths come from Maven
 * itself: {@code dependency:build-classpath} writes one classpath file per module, and entries that
 * point into an included sibling module become {@code dependsOn}.
 */
public final class MavenConfigGenerator {

  /**
   * What generate returns: the config file the merge wrote, the module names in inclusion order,
   * the modules the merge added and removed, the filter's includes and excludes, and every warning
   * collected along the way.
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
   * Upper bound on the wait for the Maven process; once it passes, the process is destroyed
   * forcibly and the run counts as failed.
   */
  private static final long MAVEN_TIMEOUT_MINUTES = 15;

  /** The classpath file written per module, relative to the module's directory. */
  static final String CLASSPATH_FILE = "target/architecture-mcp.classpath";

  /**
   * Group 1 is the expression name without the braces, e.g. "project.basedir" for
   * "${project.basedir}/gen".
   */
  private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]+)}");

  /** Poms read so far, by normalized file path. */
  private final Map<Path, Pom> m_poms = new HashMap<>();

  /**
   * Generates the config in {@code configDir}, applying {@code runtime} module selectors over the
   * persisted ones; see {@link GenerateOptions}.
   */
  public Result generate(
      Path projectRoot, Path configDir, IProgressListener listener, GenerateOptions runtime)
      throws ConfigException {
    // Both paths are made absolute and normalized so that later startsWith and relativize calls
    // compare paths in the same form.
    Path root = projectRoot.toAbsolutePath().normalize();
    Path absConfigDir = configDir.toAbsolutePath().normalize();
    Path rootPom = root.resolve("pom.xml");
    if (!Files.isRegularFile(rootPom)) {
      throw new ConfigException("No Maven build file (pom.xml) found at " + root + ".");
    }

    List<String> warnings = new ArrayList<>();
    // The filter persisted in the config directory, with the runtime selectors applied over it.
    ModuleFilter filter = GeneratorSupport.readModuleFilter(absConfigDir).with(runtime);

    List<Pom> reactor = new ArrayList<>();
    // Depth-first and pre-order, so the reactor list starts with the root pom; the seen set stops
    // a pom listed twice from being visited again.
    walk(rootPom, reactor, new HashSet<>(), warnings);

    List<MavenModule> included = new ArrayList<>();
    for (Pom pom : reactor) {
      // Aggregators and parents compile nothing.
      if ("pom".equals(pom.model().getPackaging())) {
        continue;
      }
      // The filter gets both the bare artifactId and the groupId.artifactId form.
      String rejection = filter.rejectionReason(pom.artifactId(), pom.groupId() + "." + pom.artifactId());
      if (rejection != null) {
        warnings.add("Left out Maven module '" + pom.artifactId() + "': " + rejection + ".");
        continue;
      }
      List<Path> sourceRoots = new ArrayList<>();
      List<Path> generatedRoots = new ArrayList<>();
      Path buildDir = pom.buildDirectory();
      List<Path> declared = pom.declaredSourceRoots();
      for (Path dir : declared) {
        // A directory is kept once even when sourceDirectory and an add-source execution name it
        // twice. Example: an add-source of ${project.build.directory}/generated-sources/x resolves
        // under target and lands in generatedRoots.
        if (GeneratorSupport.isSourceRoot(dir) && !sourceRoots.contains(dir) && !generatedRoots.contains(dir)) {
          // A root inside the build directory holds what a plugin generated.
          (dir.startsWith(buildDir) ? generatedRoots : sourceRoots).add(dir);
        }
      }
      if (sourceRoots.isEmpty() && generatedRoots.isEmpty()) {
        // Declared roots are shown relative to the project root with forward slashes, so the
        // message reads the same on Windows.
        warnings.add(
            "Skipped Maven module '"
                + pom.artifactId()
                + "': no source root containing java files (declared: "
                + declared.stream().map(dir -> root.relativize(dir).toString().replace('\\', '/')).toList()
                + ").");
        continue;
      }
      included.add(new MavenModule(pom, sourceRoots, generatedRoots));
    }

    // Sharing can strip a module of all its roots, so the emptiness check comes after this step
    // and not before.
    included = assignSharedRoots(root, included, warnings);
    if (included.isEmpty()) {
      throw new ConfigException(
          "No Maven modules with java sources found under "
              + root
              + (filter.isDefault()
                  ? ""
                  : " that " + filter.describe() + " leaves in — widen the includes"
                      + ", or clear entries with the removeModulePatterns argument"));
    }

    // Runs only once the included set is final, because runMaven checks the classpath files of
    // exactly these modules.
    runMaven(root, included, warnings, listener);
    return assemble(root, absConfigDir, included, filter, warnings);
  }

  /** Reads {@code pomFile} and, depth first, the poms of its {@code <modules>}. */
  private void walk(Path pomFile, List<Pom> reactor, Set<Path> seen, List<String> warnings)
      throws ConfigException {
    // The seen check uses the normalized path from load, so two spellings of the same pom path
    // count as one visit.
    Pom pom = load(pomFile);
    if (!seen.add(pom.file())) {
      return;
    }
    reactor.add(pom);
    for (String module : pom.model().getModules()) {
      Path target = pom.dir().resolve(module.strip()).normalize();
      // A module names its directory, or the pom file itself.
      Path modulePom = Files.isDirectory(target) ? target.resolve("pom.xml") : target;
      if (!Files.isRegularFile(modulePom)) {
        warnings.add("Module '" + module + "' listed in " + pomFile + " has no pom.xml — skipped.");
        continue;
      }
      walk(modulePom, reactor, seen, warnings);
    }
  }

  private Pom load(Path pomFile) throws ConfigException {
    // Cache lookups use the absolute, normalized path. A read or parse failure becomes a
    // ConfigException that keeps the cause.
    Path file = pomFile.toAbsolutePath().normalize();
    Pom cached = m_poms.get(file);
    if (cached != null) {
      return cached;
    }
    Model model;
    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      model = new MavenXpp3Reader().read(reader);
    } catch (IOException | XmlPullParserException e) {
      throw new ConfigException("Cannot read " + file + ": " + e.getMessage(), e);
    }
    // The parent is loaded and cached first, through inTreeParent, before this pom goes into the
    // cache.
    Pom pom = new Pom(file, model, inTreeParent(file, model));
    m_poms.put(file, pom);
    return pom;
  }

  /** The parent pom when it is part of the tree ({@code <relativePath>}), else {@code null}. */
  private Pom inTreeParent(Path file, Model model) throws ConfigException {
    // A blank relativePath, as in an empty <relativePath/>, means the parent is not looked up in
    // the tree.
    if (model.getParent() == null || model.getParent().getRelativePath().isBlank()) {
      return null;
    }
    Path target = file.getParent().resolve(model.getParent().getRelativePath()).normalize();
    Path parentPom = Files.isDirectory(target) ? target.resolve("pom.xml") : target;
    // A relativePath that points back at this pom is not taken as its own parent.
    if (!Files.isRegularFile(parentPom) || parentPom.equals(file)) {
      return null;
    }
    Pom parent = load(parentPom);
    // A pom found at relativePath with a different artifactId is not used as the parent, so its
    // settings are not inherited.
    return model.getParent().getArtifactId().equals(parent.artifactId()) ? parent : null;
  }

  /** One pom of the tree, with its in-tree parent (or {@code null}) for inherited settings. */
  private record Pom(Path file, Model model, Pom parent) {
    Path dir() {
      return file.getParent();
    }

    String artifactId() {
      return model.getArtifactId();
    }

    String groupId() {
      // Falls back to the groupId in the parent reference, and to an empty string when there is no
      // parent.
      if (model.getGroupId() != null) {
        return model.getGroupId();
      }
      return model.getParent() == null ? "" : model.getParent().getGroupId();
    }

    /** This pom and its in-tree ancestors, nearest first. */
    List<Model> chain() {
      // Nearest first, so in every loop over the chain the child's own setting wins over an
      // ancestor's.
      List<Model> chain = new ArrayList<>();
      for (Pom pom = this; pom != null; pom = pom.parent()) {
        chain.add(pom.model());
      }
      return chain;
    }

    String property(String name) {
      for (Model model : chain()) {
        String value = model.getProperties().getProperty(name);
        if (value != null) {
          return value;
        }
      }
      return null;
    }

    /** Replaces the {@code ${...}} expressions this walk can resolve; others stay as written. */
    String interpolate(String value) {
      String text = value.strip();
      // Up to ten rounds let values that contain further expressions resolve. Example: property
      // gen="${project.build.directory}/gen" turns "${gen}/java" into ".../target/gen/java" in
      // round two. The loop stops early once a round changes nothing.
      for (int round = 0; round < 10 && text.contains("${"); round++) {
        Matcher matcher = EXPRESSION.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
          String resolved = expression(matcher.group(1));
          // quoteReplacement keeps '$' and '\' in resolved values literal; an unknown expression
          // is written back as it was.
          matcher.appendReplacement(out, Matcher.quoteReplacement(resolved != null ? resolved : matcher.group()));
        }
        matcher.appendTail(out);
        if (out.toString().equals(text)) {
          break;
        }
        text = out.toString();
      }
      return text;
    }

    private String expression(String name) {
      return switch (name) {
        // Built-in names are checked before user properties, so a property with one of these names
        // is never consulted.
        case "basedir", "project.basedir" -> dir().toString();
        case "project.build.directory" -> buildDirectory().toString();
        case "project.groupId" -> groupId();
        case "project.artifactId" -> artifactId();
        default -> property(name);
      };
    }

    /** A path from the build files, resolved against this module's directory. */
    Path resolve(String path) {
      // An absolute result stays absolute; a relative one is taken from this pom's directory, even
      // for a value inherited from an ancestor.
      return dir().resolve(interpolate(path)).normalize();
    }

    Path buildDirectory() {
      for (Model model : chain()) {
        // The nearest declared <build><directory> wins; without one, the build directory is target
        // under the module directory.
        if (model.getBuild() != null && model.getBuild().getDirectory() != null) {
          return resolve(model.getBuild().getDirectory());
        }
      }
      return dir().resolve("target");
    }

    /** The main source directory plus every build-helper {@code add-source} directory. */
    List<Path> declaredSourceRoots() {
      List<Path> roots = new ArrayList<>();
      String sourceDirectory = "src/main/java";
      for (Model model : chain()) {
        if (model.getBuild() != null && model.getBuild().getSourceDirectory() != null) {
          // The nearest declared sourceDirectory wins; with none in the chain, the default is
          // src/main/java.
          sourceDirectory = model.getBuild().getSourceDirectory();
          break;
        }
      }
      roots.add(resolve(sourceDirectory));
      // Only declared plugins are read, not pluginManagement, so a managed add-source execution
      // that no pom in the chain declares adds no roots.
      for (Plugin plugin : plugins(false)) {
        if (!"build-helper-maven-plugin".equals(plugin.getArtifactId())) {
          continue;
        }
        for (PluginExecution execution : plugin.getExecutions()) {
          // Only executions with the add-source goal and a <sources> element count; each non-blank
          // child value becomes a root.
          if (execution.getGoals().contains("add-source")
              && execution.getConfiguration() instanceof Xpp3Dom configuration
              && configuration.getChild("sources") != null) {
            for (Xpp3Dom source : configuration.getChild("sources").getChildren()) {
              if (source.getValue() != null && !source.getValue().isBlank()) {
                roots.add(resolve(source.getValue()));
              }
            }
          }
        }
      }
      return roots;
    }

    /** The build plugins of this pom and its ancestors, optionally with their plugin management. */
    List<Plugin> plugins(boolean withManagement) {
      List<Plugin> plugins = new ArrayList<>();
      for (Model model : chain()) {
        if (model.getBuild() != null) {
          // Plugins follow chain order, and each model's managed plugins come right after its
          // declared ones.
          plugins.addAll(model.getBuild().getPlugins());
          if (withManagement && model.getBuild().getPluginManagement() != null) {
            plugins.addAll(model.getBuild().getPluginManagement().getPlugins());
          }
        }
      }
      return plugins;
    }

    /** The declared java release: compiler properties first, then the compiler plugin's configuration. */
    String javaRelease() {
      // release is tried before source, and for each key the compiler properties before the plugin
      // configuration. A value that still holds an unresolved expression is skipped. Example:
      // maven.compiler.release=${jdk} with jdk=17 gives "17"; with jdk undefined, source is tried
      // next.
      for (String key : List.of("release", "source")) {
        String value = property("maven.compiler." + key);
        if (value == null) {
          value = compilerSetting(key);
        }
        if (value != null && !interpolate(value).contains("${")) {
          return interpolate(value);
        }
      }
      return null;
    }

    private String compilerSetting(String key) {
      // Includes plugin management; the first compiler plugin in chain order that sets the key
      // wins.
      for (Plugin plugin : plugins(true)) {
        if ("maven-compiler-plugin".equals(plugin.getArtifactId())
            && plugin.getConfiguration() instanceof Xpp3Dom configuration
            && configuration.getChild(key) != null) {
          return configuration.getChild(key).getValue();
        }
      }
      return null;
    }
  }

  /** One included module with its usable source roots. */
  private record MavenModule(Pom pom, List<Path> sourceRoots, List<Path> generatedRoots) {
    /** The module's identity in this run: its directory. */
    String key() {
      return pom.dir().toString();
    }

    Path classpathFile() {
      // The same relative path that the Maven command passes as mdep.outputFile, resolved against
      // this module's directory.
      return pom.dir().resolve(CLASSPATH_FILE);
    }
  }

  /** As in the Gradle generator: a root several modules declare is kept by the one owning it. */
  private static List<MavenModule> assignSharedRoots(
      Path root, List<MavenModule> modules, List<String> warnings) {
    // Both root lists are cut to what ownership assigns to this module's key; a module left with
    // no roots is dropped with a warning.
    SourceRootOwnership ownership = SourceRootOwnership.resolve(root, claims(modules), warnings);
    List<MavenModule> kept = new ArrayList<>();
    for (MavenModule module : modules) {
      List<Path> sourceRoots =
          module.sourceRoots().stream().filter(dir -> ownership.owns(module.key(), dir)).toList();
      List<Path> generatedRoots =
          module.generatedRoots().stream().filter(dir -> ownership.owns(module.key(), dir)).toList();
      if (sourceRoots.isEmpty() && generatedRoots.isEmpty()) {
        warnings.add(
            "Skipped Maven module '"
                + module.pom().artifactId()
                + "': every source root it declares belongs to another module.");
        continue;
      }
      kept.add(new MavenModule(module.pom(), sourceRoots, generatedRoots));
    }
    return kept;
  }

  private static List<SourceRootOwnership.Claim> claims(List<MavenModule> modules) {
    // One claim per module: its key, its directory and all its roots. assemble reuses the claims
    // to map classpath entries to sibling modules.
    return modules.stream()
        .map(
            module ->
                new SourceRootOwnership.Claim(
                    module.key(),
                    module.pom().dir(),
                    Stream.concat(module.sourceRoots().stream(), module.generatedRoots().stream()).toList()))
        .toList();
  }

  /**
   * Runs {@code dependency:build-classpath} over the reactor. The {@code compile} phase (with the
   * compiler itself skipped) lets Maven resolve sibling modules from the reactor instead of the
   * local repository. Any failure is demoted to a warning when every included module still has a
   * classpath file from an earlier run.
   */
  private void runMaven(Path root, List<MavenModule> modules, List<String> warnings, IProgressListener listener)
      throws ConfigException {
    listener.progress("Resolving the module classpaths via Maven (a large build can take minutes)", 0, -1);
    String mvn = GeneratorSupport.buildToolExecutable(root, "mvnw", "mvn");
    // -B runs in batch mode, maven.main.skip skips main compilation, and includeScope limits the
    // written classpath to compile scope.
    List<String> command =
        List.of(
            mvn,
            "-B",
            "-Dmaven.main.skip=true",
            "compile",
            "dependency:build-classpath",
            "-Dmdep.outputFile=" + CLASSPATH_FILE,
            "-DincludeScope=compile");
    String failure = null;
    try {
      // Standard error is merged into standard output, so a single stream carries all of Maven's
      // output.
      Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).start();
      String output = GeneratorSupport.streamOutput(process, GeneratorSupport.toolLabel(mvn), listener);
      if (!process.waitFor(MAVEN_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
        process.destroyForcibly();
        failure = "Maven timed out after " + MAVEN_TIMEOUT_MINUTES + " minutes.";
      } else if (process.exitValue() != 0) {
        failure = "Maven exited with code " + process.exitValue() + ":\n" + GradleConfigGenerator.tail(output);
      }
    } catch (IOException e) {
      failure = "Could not run '" + mvn + "': " + e.getMessage();
    } catch (InterruptedException e) {
      // The interrupt flag is restored before the exception ends generation.
      Thread.currentThread().interrupt();
      throw new ConfigException("Interrupted while waiting for Maven.", e);
    }
    if (failure != null) {
      // A failure is fatal unless every included module already has a classpath file; the message
      // then gives the command to run by hand.
      if (!modules.stream().allMatch(module -> Files.isRegularFile(module.classpathFile()))) {
        throw new ConfigException(
            failure
                + "\nCommon cause: this server process lacks your build environment (e.g. the JDK this "
                + "build requires — set JAVA_HOME accordingly). Run this in your shell, then call "
                + "generate_config again:\n"
                + GeneratorSupport.manualCommand(root, command));
      }
      // Only the first line of the failure goes into the warning.
      warnings.add(
          "Maven invocation failed ("
              + failure.lines().findFirst().orElse("")
              + ") — using the classpath files from a previous run.");
    }
  }

  private Result assemble(
      Path root, Path configDir, List<MavenModule> included, ModuleFilter filter, List<String> warnings)
      throws ConfigException {
    // Names are fixed before any module is assembled, so dependsOn entries can refer to the final,
    // possibly qualified, names.
    Map<String, String> nameByKey = moduleNames(included, warnings);
    List<SourceRootOwnership.Claim> claims = claims(included);

    ObjectMapper json = new ObjectMapper();
    List<JsonNode> releases = new ArrayList<>();
    ArrayNode modules = json.createArrayNode();
    for (MavenModule module : included) {
      // Modules without a declared release add nothing here; pickJavaRelease chooses one release
      // from the rest.
      String release = module.pom().javaRelease();
      if (release != null) {
        releases.add(json.createObjectNode().put("javaRelease", release));
      }
      modules.add(assembleModule(json, root, configDir, module, nameByKey, claims, warnings));
    }
    ObjectNode projectNode = json.createObjectNode();
    projectNode.put("javaRelease", GradleConfigGenerator.pickJavaRelease(releases, warnings));
    projectNode.set("modules", modules);

    // The map keeps inclusion order, so the names come out in reactor order.
    List<String> newNames = new ArrayList<>(nameByKey.values());
    GeneratorSupport.Merge merge = GeneratorSupport.mergeProjectSection(configDir, projectNode, newNames, filter);
    return new Result(
        merge.configFile(),
        newNames,
        merge.addedModules(),
        merge.removedModules(),
        filter.includes(),
        filter.excludes(),
        warnings);
  }

  /** The artifactId when unique among the included modules, else {@code groupId.artifactId}. */
  private static Map<String, String> moduleNames(List<MavenModule> modules, List<String> warnings) {
    Map<String, Integer> counts = new HashMap<>();
    // Example: two included modules named "core" with groups a and b become "a.core" and "b.core",
    // with a warning for each.
    modules.forEach(module -> counts.merge(module.pom().artifactId(), 1, Integer::sum));
    Map<String, String> byKey = new LinkedHashMap<>();
    for (MavenModule module : modules) {
      String name = module.pom().artifactId();
      if (counts.get(name) > 1) {
        String qualified = module.pom().groupId() + "." + name;
        warnings.add("Maven artifactId '" + name + "' is not unique — using '" + qualified + "'.");
        name = qualified;
      }
      byKey.put(module.key(), name);
    }
    return byKey;
  }

  private ObjectNode assembleModule(
      ObjectMapper json,
      Path root,
      Path configDir,
      MavenModule module,
      Map<String, String> nameByKey,
      List<SourceRootOwnership.Claim> claims,
      List<String> warnings)
      throws ConfigException {
    String name = nameByKey.get(module.key());
    ObjectNode node = json.createObjectNode();
    node.put("name", name);
    node.put("moduleRoot", GeneratorSupport.relativizeRoot(root, configDir, module.pom().dir(), warnings));
    ArrayNode sourceRoots = json.createArrayNode();
    module.sourceRoots().forEach(dir -> sourceRoots.add(GeneratorSupport.relativizeRoot(root, configDir, dir, warnings)));
    node.set("sourceRoots", sourceRoots);
    if (!module.generatedRoots().isEmpty()) {
      ArrayNode generatedRoots = json.createArrayNode();
      module.generatedRoots()
          .forEach(dir -> generatedRoots.add(GeneratorSupport.relativizeRoot(root, configDir, dir, warnings)));
      node.set("generatedSourceRoots", generatedRoots);
    }

    // An entry inside an included module (its output directory) is that sibling: it becomes
    // dependsOn and resolves to source. Left-out siblings stay on the classpath as what exists of them.
    Set<String> classpath = new LinkedHashSet<>();
    Set<String> dependsOn = new LinkedHashSet<>();
    // The sets drop duplicate entries and keep first-seen order. An entry inside this module
    // itself is dropped, one inside another included module becomes dependsOn, and any other entry
    // must exist.
    for (String entry : readClasspath(module.classpathFile())) {
      SourceRootOwnership.Claim sibling = SourceRootOwnership.naturalOwner(Path.of(entry), claims);
      if (sibling == null) {
        Path existing = existingEntry(Path.of(entry));
        if (existing == null) {
          warnings.add("Left out classpath entry '" + entry + "' of module '" + name + "': it does not exist.");
        } else {
          classpath.add(GeneratorSupport.normalizeHome(existing.toString()));
        }
      } else if (!sibling.module().equals(module.key())) {
        dependsOn.add(nameByKey.get(sibling.module()));
      }
    }
    ArrayNode classpathArray = json.createArrayNode();
    classpath.forEach(classpathArray::add);
    node.set("classpath", classpathArray);
    if (!dependsOn.isEmpty()) {
      ArrayNode dependsArray = json.createArrayNode();
      dependsOn.forEach(dependsArray::add);
      node.set("dependsOn", dependsArray);
    }
    return node;
  }

  /**
   * The classpath entry, or {@code null} when it does not exist. The output directory of a left-out
   * reactor module, which this run does not compile, gives way to the jar that module's own build
   * wrote or installed into the default local repository.
   */
  private Path existingEntry(Path entry) {
    // For a missing entry, the first cached pom whose build directory contains it supplies a jar.
    // Example: group com.x, artifact lib, version 1.0 tries target/lib-1.0.jar first, then
    // ~/.m2/repository/com/x/lib/1.0/lib-1.0.jar.
    if (Files.exists(entry)) {
      return entry;
    }
    for (Pom pom : m_poms.values()) {
      if (entry.startsWith(pom.buildDirectory())) {
        Model model = pom.model();
        // Without its own version the pom takes the version of its parent reference, interpolated
        // the same way as other values.
        String version = pom.interpolate(model.getVersion() != null ? model.getVersion() : model.getParent().getVersion());
        String jar = pom.artifactId() + "-" + version + ".jar";
        Path installed =
            Path.of(System.getProperty("user.home"), ".m2", "repository", pom.groupId().replace('.', '/'))
                .resolve(pom.artifactId())
                .resolve(version)
                .resolve(jar);
        return Stream.of(pom.buildDirectory().resolve(jar), installed)
            .filter(Files::isRegularFile)
            .findFirst()
            .orElse(null);
      }
    }
    return null;
  }

  private static List<String> readClasspath(Path file) throws ConfigException {
    try {
      List<String> entries = new ArrayList<>();
      // Entries are split on the platform path separator; blank pieces are skipped and the rest
      // are stripped, which also drops a trailing newline.
      for (String entry : Files.readString(file, StandardCharsets.UTF_8).split(File.pathSeparator)) {
        if (!entry.isBlank()) {
          entries.add(entry.strip());
        }
      }
      return entries;
    } catch (IOException e) {
      throw new ConfigException("Failed to read the classpath file " + file + ": " + e.getMessage(), e);
    }
  }
}
