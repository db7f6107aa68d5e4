package com.landavex.mcp.config;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.FileUtility;
import com.landavex.foundation.IProgressListener;
import com.landavex.license.utilities.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Shared plumbing for the config generators: merging a generated {@code project:} section into an
 * existing config, resolving the build tool executable, streaming build output, and rendering paths.
 *
 * <p>The config is handled as JSON objects (Jackson), not by string splicing.
 */
final class GeneratorSupport {

  /** The outcome of a write: the config file path actually written and the module changes. */
  record Merge(Path configFile, List<String> addedModules, List<String> removedModules) {}

  private GeneratorSupport() {}

  /**
   * Reads the existing config's module filter without writing anything; returns
   * {@link ModuleFilter#ALL} if there is no config file.
   */
  static ModuleFilter readModuleFilter(Path configDir) throws ConfigException {
    Path configFile = configDir.resolve("architecture-mcp.json");
    // A missing config means no filtering. A file that exists but is unreadable or not a JSON
    // object raises ConfigException instead of falling back to ALL.
    return Files.isRegularFile(configFile) ? ModuleFilter.from(readExisting(configFile)) : ModuleFilter.ALL;
  }

  /**
   * Replaces the {@code project:} and {@code moduleFilter} sections of the config in
   * {@code configDir}, keeping the other sections. If no config exists yet, the language defaults to
   * {@code java}. The module diff compares the previous config's module names with {@code newNames}.
   *
   * @param configDir the project's configuration directory
   * @param project the project section to insert
   * @param newNames the module names just discovered
   * @param filter the filter written into the {@code moduleFilter:} section
   */
  static Merge mergeProjectSection(Path configDir, ObjectNode project, List<String> newNames, ModuleFilter filter)
      throws ConfigException {
    Path configFile = configDir.resolve("architecture-mcp.json");
    List<String> oldNames = List.of();
    ObjectNode config;
    // The old module names are captured before the project section is replaced, because the diff
    // below needs the previous state.
    if (Files.isRegularFile(configFile)) {
      config = readExisting(configFile);
      oldNames = moduleNamesOf(config);
    } else {
      config = new ObjectMapper().createObjectNode();
      config.put("language", "java"); // default language for a new config
    }
    // This replaces the whole project section. Every other top-level key of the existing config,
    // such as language, is kept unchanged.
    config.set("project", project);
    // no filter section means the 'moduleFilter' block is dropped
    ObjectNode filterSection = filter.toJson(new ObjectMapper());
    // A null filter section means "keep every module", so any stale moduleFilter block from an
    // earlier run must be removed.
    if (filterSection == null) {
      config.remove("moduleFilter");
    } else {
      config.set("moduleFilter", filterSection);
    }
    writeConfig(configFile, config);
    // The copy is effectively final, so the lambdas below can capture it. oldNames itself is
    // reassigned above.
    List<String> previous = oldNames;
    // Both diffs use List.contains, so they run in O(n·m). Duplicate names are reported once for
    // each occurrence.
    List<String> added = newNames.stream().filter(n -> !previous.contains(n)).toList();
    List<String> removed = previous.stream().filter(n -> !newNames.contains(n)).toList();
    return new Merge(configFile, added, removed);
  }

  /** Reads an existing config file as a JSON object, with a normalized error message. */
  private static ObjectNode readExisting(Path configFile) throws ConfigException {
    try {
      JsonNode node = new ObjectMapper().readTree(configFile.toFile());
      // Valid JSON such as an array or a scalar still parses, but it cannot be merged key by key,
      // so it is rejected.
      if (!(node instanceof ObjectNode existing)) {
        throw new ConfigException(configFile + " is not a JSON object — fix or delete it, then retry.");
      }
      return existing;
    } catch (IOException e) {
      throw new ConfigException(
          "Cannot parse existing " + configFile + ": " + e.getMessage() + " — fix or delete it, then call generate_config again.", e);
    }
  }

  /** The module names currently listed under {@code project.modules}. */
  private static List<String> moduleNamesOf(ObjectNode config) {
    List<String> names = new ArrayList<>();
    JsonNode project = config.get("project");
    if (project != null && project.get("modules") != null) {
      // A modules value that is not an array, or an entry with no name, simply contributes no
      // names.
      project.get("modules").forEach(module -> {
        JsonNode name = module.get("name");
        if (name != null) {
          names.add(name.asText());
        }
      });
    }
    return names;
  }

  /** Windows launcher extensions in the order of preference. */
  private static final List<String> WINDOWS_LAUNCHERS = List.of(".cmd", ".bat");

  /** @return true on Windows. */
  static boolean isWindows() {
    return Platform.isWindows();
  }

  /**
   * The first command token to run the build in {@code root}: the project wrapper when one is
   * present, otherwise the build tool. On Windows the {@code .cmd}/{@code .bat} launcher is used and
   * resolved to a path.
   *
   * @param root the project root the build runs in
   * @param wrapper the project wrapper name for Unix, e.g. {@code gradlew}/{@code mvnw}
   * @param tool the build tool on PATH, e.g. {@code gradle}/{@code mvn}, used if no wrapper exists
   */
  static String buildToolExecutable(Path root, String wrapper, String tool) {
    return buildToolExecutable(root, wrapper, tool, isWindows(), Platform.getPath());
  }

  /**
   * Implementation of {@link #buildToolExecutable} with the platform decided by the caller. The
   * wrapper is always preferred over {@code PATH}. On Unix, an executable wrapper is run by its
   * relative path; on Windows the PATH fallback is resolved via {@link #windowsToolOnPath}.
   *
   * @param windows whether to apply Windows launcher semantics
   * @param pathEnv the {@code PATH} value used for the fallback resolution
   */
  static String buildToolExecutable(Path root, String wrapper, String tool, boolean windows, String pathEnv) {
    if (!windows) {
      // The wrapper is returned as "./gradlew" because a bare name would be looked up on PATH
      // rather than in the working directory. This assumes the process runs in root.
      return Files.isExecutable(root.resolve(wrapper)) ? "./" + wrapper : tool;
    }
    for (String launcher : WINDOWS_LAUNCHERS) {
      Path candidate = root.resolve(wrapper + launcher);
      // On Windows only existence is checked, because launchers need no executable bit. .cmd wins
      // over .bat when both exist.
      if (Files.isRegularFile(candidate)) {
        return candidate.toString();
      }
    }
    return windowsToolOnPath(tool, pathEnv);
  }

  /**
   * The Windows PATH fallback resolved to a path, or {@code tool + ".cmd"} if nothing is found.
   */
  private static String windowsToolOnPath(String tool, String pathEnv) {
    // Entries are stripped of surrounding space and of any quotes, since Windows PATH may quote
    // directories that contain ';' or spaces.
    for (String entry : (pathEnv == null ? "" : pathEnv).split(File.pathSeparator)) {
      String dir = entry.strip().replace("\"", "");
      if (!dir.isEmpty()) {
        for (String launcher : WINDOWS_LAUNCHERS) {
          try {
            Path candidate = Path.of(dir, tool + launcher);
            if (Files.isRegularFile(candidate)) {
              return candidate.toString();
            }
          } catch (InvalidPathException ignored) {
            // an unparseable PATH entry cannot hold the tool
          }
        }
      }
    }
    // If nothing is found this returns, for example, "gradle.cmd". The process launcher then
    // reports a missing tool itself.
    return tool + WINDOWS_LAUNCHERS.getFirst();
  }

  /** The manual-run line: a platform-correct {@code cd} into {@code root} plus the command. */
  static String manualCommand(Path root, List<String> command) {
    return (isWindows() ? "  cd /d " : "  cd ") + root + " && " + String.join(" ", command);
  }

  /** A tool name for progress labelling: the executable's file name, else the executable as given. */
  static String toolLabel(String executable) {
    Path path = Path.of(executable);
    // A root path like "/" has no file name, so the executable string is used as given.
    return path.getFileName() != null ? path.getFileName().toString() : executable;
  }

  /**
   * Reads a build process's output and streams it to the progress listener, prefixing each non-blank
   * line with the tool name.
   *
   * @return the process's full output
   */
  static String streamOutput(Process process, String toolName, IProgressListener listener) throws IOException {
    StringBuilder output = new StringBuilder();
    try (BufferedReader reader =
        new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // The full output is kept, including blank lines. Only the progress stream skips blank
        // lines.
        output.append(line).append('\n');
        if (!line.isBlank()) {
          // Total -1 marks the progress as indeterminate, since build output gives no overall
          // count.
          listener.progress("[" + toolName + "] " + line.strip(), 0, -1);
        }
      }
    }
    return output.toString();
  }

  /**
   * Abbreviates the user's home directory to {@code ~} for display. Separators are normalized to
   * {@code /}.
   */
  static String normalizeHome(String path) {
    String home = System.getProperty("user.home");
    // Matching against home plus a separator keeps "/home/userx" from being shortened when home is
    // "/home/user". Both separators are checked because either may appear on Windows.
    if (!path.startsWith(home + File.separator) && !path.startsWith(home + "/")) {
      return path.replace('\\', '/');
    }
    return ("~" + path.substring(home.length())).replace('\\', '/');
  }

  /** The conventional Maven/Gradle Java source-root layout: {@code src/main/java}. */
  private static final Path CONVENTIONAL_JAVA_ROOT = Path.of("src", "main", "java");

  /**
   * True if {@code dir} is plausibly a Java source root: it sits in the conventional Maven/Gradle
   * {@code src/main/java} layout, or it transitively contains at least one {@code .java} file.
   */
  static boolean isSourceRoot(Path dir) {
    return Files.isDirectory(dir) && (dir.endsWith(CONVENTIONAL_JAVA_ROOT) || containsJavaSources(dir));
  }

  /** The Java source file extension. */
  private static final String JAVA_EXTENSION = ".java";

  /** True if {@code dir} transitively contains at least one {@code .java} file. */
  static boolean containsJavaSources(Path dir) {
    if (!Files.isDirectory(dir)) {
      return false;
    }
    // Resolving to the real path first lets the search follow a symlinked root. The search stops
    // at the first .java file, and any I/O failure counts as "no sources".
    try (Stream<Path> files = Files.find(dir.toRealPath(), Integer.MAX_VALUE, (p, attrs) -> attrs.isRegularFile()
        && FileUtility.hasExtension(p.getFileName().toString(), JAVA_EXTENSION))) {
      return files.findFirst().isPresent();
    } catch (IOException | UncheckedIOException e) {
      return false;
    }
  }

  /**
   * Renders a source root for the config. Roots under the project root are emitted relative to the
   * configuration directory. Other roots are kept absolute and reported via {@code warnings}.
   */
  static String relativizeRoot(Path root, Path configDir, Path dir, List<String> warnings) {
    try {
      Path real = dir.toRealPath();
      Path realRoot = root.toRealPath();
      if (real.startsWith(realRoot)) {
        // configDir is relativized against the unresolved root and then placed under the real
        // root. This way both sides of the relativize below are real paths, even when root is a
        // symlink.
        Path realConfigDir = realRoot.resolve(root.relativize(configDir));
        // For example, with config at root/.arch and source at root/app/src, this gives
        // "../app/src" with forward slashes on every platform.
        return realConfigDir.relativize(real).toString().replace('\\', '/');
      }
    } catch (IOException ignored) {
      // fall through to the absolute warning below
    }
    warnings.add("Source root outside the project root kept absolute: " + dir);
    return dir.toString();
  }

  /** Writes {@code config} as pretty-printed JSON, followed by the platform line separator. */
  private static void writeConfig(Path configFile, ObjectNode config) throws ConfigException {
    try {
      // The directory is created so that a first run into a fresh config directory succeeds.
      Files.createDirectories(configFile.getParent());
      ObjectMapper json = new ObjectMapper();
      Files.writeString(
          configFile,
          json.writer(prettyPrinter()).writeValueAsString(config) + System.lineSeparator(),
          StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ConfigException("Failed to write " + configFile + ": " + e.getMessage(), e);
    }
  }

  /** Jackson's default pretty printer, with array elements on separate lines. */
  private static DefaultPrettyPrinter prettyPrinter() {
    DefaultPrettyPrinter printer = new DefaultPrettyPrinter();
    // Without this, Jackson prints array elements on one line. Putting each element on its own
    // line keeps the modules list diff-friendly.
    printer.indentArraysWith(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE);
    return printer;
  }
}
