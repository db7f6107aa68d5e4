package com.landavex.mcp.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.CustomPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * The verdict on which modules are part of the configuration: the {@code moduleFilter}
 * section of {@code architecture-mcp.json}.
 *
 * <p>Patterns are wildcard patterns compiled with the foundation's {@link CustomPattern}, with
 * {@code .} separating the parts of a name. A module may be matched against several of its names
 * (for example the bare build name and a package-form name); a pattern matches when it matches
 * any of them.
 *
 * <p>A module is <b>included</b> if it matches an <b>include</b> pattern (or the include list is
 * empty) and <b>no exclude</b> pattern.
 *
 * <p><b>Default: admit everything.</b> The identity filter has empty includes, which admit every
 * module, and empty excludes, which reject none. Runs may edit the filter via
 * {@link GenerateOptions}, and it can be edited by hand in the file.
 *
 * <p>The patterns are stored under the {@link #CONFIG_KEY} section of {@code architecture-mcp.json}
 * ({@code includes} / {@code excludes}). The legacy flat {@code ignoredModules} array is no longer
 * supported: {@link #from} names the migration rather than ignoring the key.
 */
final class ModuleFilter
{
    /** The {@code architecture-mcp.json} key this feature's settings live under. */
    static final String CONFIG_KEY = "moduleFilter";

    /** {@code moduleFilter.includes} — admitted module names / patterns; empty admits all. */
    static final String INCLUDES_KEY = "includes";

    /** {@code moduleFilter.excludes} — module names / patterns that are never part of the run. */
    static final String EXCLUDES_KEY = "excludes";

    /** The pre-{@link #CONFIG_KEY} key, still recognised to point old configs at the migration. */
    private static final String LEGACY_KEY = "ignoredModules";

    /** The separators between the parts of a module's package-form name. */
    private static final String BREAK_CHARACTERS = ".";

    /** The identity filter — admits everything. */
    static final ModuleFilter ALL = new ModuleFilter(List.of(), List.of());

    private final List<String> m_includes;
    private final List<String> m_excludes;
    private final List<CustomPattern> m_includePatterns;
    private final List<CustomPattern> m_excludePatterns;

    private ModuleFilter(final List<String> includes, final List<String> excludes)
    {
        // Copies are taken so later edits to the caller's lists cannot change a filter whose
        // patterns are already compiled.
        m_includes = List.copyOf(includes);
        m_excludes = List.copyOf(excludes);
        // Patterns are compiled once here, so matching never recompiles; each compiled list keeps
        // the order of its text list.
        m_includePatterns = m_includes.stream().map(ModuleFilter::compile).toList();
        m_excludePatterns = m_excludes.stream().map(ModuleFilter::compile).toList();
    }

    /**
     * Reads the {@code moduleFilter} section of a parsed {@code architecture-mcp.json}
     * ({@link #ALL} when absent).
     *
     * @throws ConfigException when the section is malformed, carries unknown keys, or still uses
     *     the legacy {@code ignoredModules} array
     */
    static ModuleFilter from(final JsonNode config) throws ConfigException
    {
        // The legacy key is checked before the section itself, so an old config fails with the
        // migration hint even when it also has a valid 'moduleFilter' section.
        if (config != null && config.has(LEGACY_KEY))
            throw new ConfigException("'" + LEGACY_KEY + "' is no longer supported — move its entries to '"
                    + CONFIG_KEY + "." + EXCLUDES_KEY + "', e.g. \"" + CONFIG_KEY + "\": { \""
                    + EXCLUDES_KEY + "\": [\"*.documentation\"] }.");

        var node = config == null ? null : config.get(CONFIG_KEY);
        // A missing section and an explicit JSON null both give the shared identity filter.
        if (node == null || node.isNull()) return ALL;

        if (!node.isObject())
            throw new ConfigException("'" + CONFIG_KEY + "' must be an object with optional '"
                    + INCLUDES_KEY + "' and '" + EXCLUDES_KEY + "' arrays of module names or patterns.");
        // Unknown keys are refused so a misspelt 'include' cannot silently admit every module.
        for (var fields = node.fieldNames(); fields.hasNext();)
        {
            var field = fields.next();
            if (!INCLUDES_KEY.equals(field) && !EXCLUDES_KEY.equals(field))
                throw new ConfigException("Unknown key '" + field + "' in '" + CONFIG_KEY + "' — only '"
                        + INCLUDES_KEY + "' and '" + EXCLUDES_KEY + "' are understood.");
        }

        return new ModuleFilter(patterns(node, INCLUDES_KEY), patterns(node, EXCLUDES_KEY));
    }

    private static List<String> patterns(final JsonNode section, final String key) throws ConfigException
    {
        var node = section.get(key);
        if (node == null || node.isNull()) return List.of();
        if (!node.isArray())
            throw new ConfigException(
                    "'" + CONFIG_KEY + "." + key + "' must be an array of module names or patterns.");
        var patterns = new ArrayList<String>();
        for (var entry: node)
        {
            // Numbers and other non-text entries are refused instead of being converted to text.
            if (!entry.isTextual() || entry.asText().isBlank())
                throw new ConfigException("'" + CONFIG_KEY + "." + key + "' entries must be non-empty strings, got: "
                        + entry);
            var pattern = entry.asText().strip();
            // Duplicates are dropped after stripping, so " a " and "a" count once and the first
            // occurrence keeps its place.
            if (!patterns.contains(pattern)) patterns.add(pattern);
        }
        return patterns;
    }

    /**
     * This filter with one run's edits applied: {@link GenerateOptions#removeModulePatterns()}
     * are removed from both lists first, then {@link GenerateOptions#includeModules()} /
     * {@link GenerateOptions#excludeModules()} are added. Entries are trimmed and deduplicated.
     *
     * @throws ConfigException when a supplied entry is not a non-empty name or pattern
     */
    ModuleFilter with(final GenerateOptions options) throws ConfigException
    {
        // With no edits the same instance is returned, not a copy.
        if (options == null || options.isEmpty()) return this;
        var includes = edited(m_includes, options.includeModules(), options, "includeModules");
        var excludes = edited(m_excludes, options.excludeModules(), options, "excludeModules");
        return new ModuleFilter(includes, excludes);
    }

    private static List<String> edited(
        final List<String> current, final List<String> additions, final GenerateOptions options,
        final String argument) throws ConfigException
    {
        var patterns = new ArrayList<>(current);
        // Removals run before additions, so a pattern both removed and added ends up present,
        // moved to the end of the list. List.remove drops only the first equal entry, which
        // suffices because entries are already unique.
        for (var remove: options.removeModulePatterns())
            patterns.remove(validated(remove, "removeModulePatterns"));
        for (var add: additions)
        {
            var pattern = validated(add, argument);
            if (!patterns.contains(pattern)) patterns.add(pattern);
        }
        return patterns;
    }

    private static String validated(final String pattern, final String argument) throws ConfigException
    {
        if (pattern == null || pattern.isBlank())
            throw new ConfigException(
                    "'" + argument + "' entries must be non-empty module names or patterns.");
        return pattern.strip();
    }

    /**
     * The reason the module with the given names is left out of the configuration, or
     * {@code null} when it is part of it.
     *
     * @param names the module's names; a pattern matches when it matches any of them
     */
    String rejectionReason(final String... names)
    {
        // Excludes win over includes: a module matched by both is rejected, and the message
        // reports it as excluded.
        if (matches(m_excludePatterns, names))
            return "excluded by '" + CONFIG_KEY + "." + EXCLUDES_KEY + "' " + m_excludes;
        // An empty include list admits everything; only a non-empty one can reject a module.
        if (!m_includePatterns.isEmpty() && !matches(m_includePatterns, names))
            return "matched by no '" + CONFIG_KEY + "." + INCLUDES_KEY + "' pattern " + m_includes;
        return null;
    }

    /** Whether the module with the given names is part of the configuration at all. */
    boolean accepts(final String... names)
    {
        return rejectionReason(names) == null;
    }

    private static boolean matches(final List<CustomPattern> patterns, final String... names)
    {
        for (var pattern: patterns)
            for (var name: names)
                if (name != null && pattern.matches(name)) return true;
        return false;
    }

    /** {@code true} for the identity filter — nothing was filtered out. */
    boolean isDefault()
    {
        return m_includes.isEmpty() && m_excludes.isEmpty();
    }

    /** The include patterns as configured (empty: all admitted). */
    List<String> includes()
    {
        return m_includes;
    }

    /** The exclude patterns as configured. */
    List<String> excludes()
    {
        return m_excludes;
    }

    /** One line naming the active filter, for logs and diagnostics. */
    String describe()
    {
        // "[**]" shows the admit-all meaning of an empty include list.
        return "'" + CONFIG_KEY + "' (" + INCLUDES_KEY + " " + (m_includes.isEmpty() ? "[**]" : m_includes.toString())
                + ", " + EXCLUDES_KEY + " " + m_excludes + ")";
    }

    /**
     * The {@code moduleFilter} section exactly as configured — the object with whichever of
     * {@value #INCLUDES_KEY} / {@value #EXCLUDES_KEY} are non-empty, patterns verbatim;
     * {@code null} for the identity filter.
     */
    ObjectNode toJson(final ObjectMapper json)
    {
        // Returning null lets a caller leave the section out of the file for the identity filter.
        if (isDefault()) return null;
        var section = json.createObjectNode();
        if (!m_includes.isEmpty()) section.set(INCLUDES_KEY, array(json, m_includes));
        if (!m_excludes.isEmpty()) section.set(EXCLUDES_KEY, array(json, m_excludes));
        return section;
    }

    private static ArrayNode array(final ObjectMapper json, final List<String> patterns)
    {
        var array = json.createArrayNode();
        patterns.forEach(array::add);
        return array;
    }

    /** Compiles one entry as a wildcard pattern with {@code .} as the break character. */
    private static CustomPattern compile(final String pattern)
    {
        // Both flags are passed as false; includes and excludes compile the same way.
        return CustomPattern.compileWildcardPattern(
            pattern, BREAK_CHARACTERS, false, false);
    }
}
