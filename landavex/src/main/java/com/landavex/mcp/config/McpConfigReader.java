package com.landavex.mcp.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and validates {@code architecture-mcp.json}.
 *
 * <p>Stateless apart from its internal Jackson {@link ObjectMapper}; callers may share a single
 * instance. Every failure mode — missing file, malformed JSON, missing fields, invalid values,
 * unsafe paths — surfaces as a {@link ConfigException} whose message is phrased for end users.
 */
public final class McpConfigReader
{
    /** Filename expected in the configuration directory. */
    public static final String CONFIG_FILE_NAME = "architecture-mcp.json";

    /** Used when the `language` field is omitted or blank. */
    private static final String DEFAULT_LANGUAGE = "java";

    private final ObjectMapper json = new ObjectMapper();

    /** Reads the config expected at {@code <projectRoot>/architecture-mcp.json}. */
    public ValidatedConfig read(final Path projectRoot) throws ConfigException
    {
        // The project root doubles as the config directory, so the containment check in the
        // two-argument overload always passes here.
        return read(projectRoot, projectRoot);
    }

    /**
     * Reads the config at {@code <configDir>/architecture-mcp.json}. The config directory must
     * lie inside the project root (path-safety); anything else — missing file, malformed JSON,
     * missing required fields, invalid values — is reported as a {@link ConfigException}.
     *
     * <p>When the config lives in a subfolder, the arc files it names resolve against that
     * folder, not against the project root.
     */
    public ValidatedConfig read(final Path projectRoot, final Path configDir) throws ConfigException
    {
        var absRoot = projectRoot.toAbsolutePath().normalize();
        if (!Files.isDirectory(absRoot))
            throw new ConfigException("Project root does not exist or is not a directory: " + absRoot);

        var absConfigDir = configDir.toAbsolutePath().normalize();
        // Both sides are absolute and normalized first, so a config directory reached through ".."
        // segments is judged by where it really ends up. The check compares path names, not
        // strings: "/a/bc" is not under "/a/b".
        if (!absConfigDir.startsWith(absRoot))
            throw new ConfigException("Configuration directory must be inside the project root: "
                    + absConfigDir + " is not under " + absRoot);

        var configFile = absConfigDir.resolve(CONFIG_FILE_NAME);
        // A directory named like the config file fails here rather than later inside Jackson.
        if (!Files.isRegularFile(configFile))
            throw new ConfigException("Configuration file not found: " + configFile + " (expected '"
                    + CONFIG_FILE_NAME + "' in " + absConfigDir + ")");

        var raw = parse(configFile);
        return validate(raw, absRoot, absConfigDir);
    }

    private McpConfig parse(final Path configFile) throws ConfigException
    {
        try
        {
            var cfg = json.readValue(configFile.toFile(), McpConfig.class);
            // Jackson yields null for a file with no content at all, which would otherwise surface
            // as a NullPointerException during validation.
            if (cfg == null) throw new ConfigException("Configuration file is empty: " + configFile);
            return cfg;
        } catch (final IOException e)
        {
            throw new ConfigException(
                    "Failed to parse configuration file " + configFile + ": " + e.getMessage(), e);
        }
    }

    private ValidatedConfig validate(
            final McpConfig raw, final Path projectRoot, final Path configDir) throws ConfigException
    {
        // A non-blank language is stripped, so " java " and "java" are treated alike.
        var language =
                raw.language() == null || raw.language().isBlank() ? DEFAULT_LANGUAGE : raw.language().strip();

        // --- project: the language-specific descriptor, passed through opaque to the parser ---
        if (raw.project() == null || raw.project().isNull())
            throw new ConfigException("A 'project' object is required — the language-specific descriptor "
                    + "(for Java: javaRelease + modules) passed through to the parser.");

        // --- arch-files: resolved against the config's directory, ordered ---
        var rawArcFiles = raw.arcFiles() == null ? List.<String>of() : raw.arcFiles();
        // Order is kept: the resolved list follows the order of the entries in the file, and the
        // index in each message is the entry's position there.
        final List<Path> resolvedArcFiles = new ArrayList<>(rawArcFiles.size());
        for (int i = 0; i < rawArcFiles.size(); i++)
        {
            String rawArc = rawArcFiles.get(i);
            if (rawArc == null || rawArc.isBlank())
                throw new ConfigException("arcFiles[" + i + "] is empty.");
            // Absolute entries are refused so every arc file stays anchored to the config
            // directory.
            if (Path.of(rawArc).isAbsolute())
                throw new ConfigException(
                        "arcFiles[" + i + "] must be relative to the configuration file's directory: "
                                + rawArc);
            // Normalizing lets "../x.arc" point outside the config directory; only existence is
            // checked, not containment.
            var arcPath = configDir.resolve(rawArc).normalize();
            if (!Files.isRegularFile(arcPath))
                throw new ConfigException("arcFiles[" + i + "] not found: " + arcPath);
            resolvedArcFiles.add(arcPath);
        }

        var cycles = raw.cycles();
        if (cycles != null)
        {
            // Tolerances are optional; null means unset and only negatives are refused, so zero is
            // allowed.
            if (cycles.componentCycleTolerance() != null && cycles.componentCycleTolerance() < 0)
                throw new ConfigException("cycles.componentCycleTolerance must be >= 0.");
            if (cycles.packageCycleTolerance() != null && cycles.packageCycleTolerance() < 0)
                throw new ConfigException("cycles.packageCycleTolerance must be >= 0.");
        }

        // The copy makes the arc file list of the returned config unmodifiable.
        return new ValidatedConfig(
                projectRoot, configDir, language, List.copyOf(resolvedArcFiles), raw.project(), cycles);
    }
}
