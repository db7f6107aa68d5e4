package com.landavex.mcp.analyzer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landavex.foundation.HashSupport;
import com.landavex.foundation.IProgressListener;
import com.landavex.foundation.ServerVersion;
import com.landavex.mcp.analyzer.model.BaselineDrift;
import com.landavex.mcp.analyzer.model.CachedModel;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.DuplicateFqn;
import com.landavex.mcp.analyzer.model.ProjectSnapshot;
import com.landavex.mcp.analyzer.model.RescanDiff;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.arcengine.ArchitectureDslAnalyzer;
import com.landavex.mcp.arcengine.ProjectIndex;
import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.ExternalSourceFile;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.InternalSourceFile;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;
import com.landavex.mcp.sourceparser.ParserFactory;
import com.landavex.mcp.sourceparser.model.Model;
import com.landavex.mcp.sourceparser.spi.IParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * The analyzer's data layer: one {@link IParser} plus the session's baselines.
 *
 * <p>This class turns the parser's output into architecture analysis (the {@link ProjectIndex},
 * {@link ViolationComputer} and {@link CycleAnalyzer} stages) and maintains the baselines the tools
 * compare against.
 *
 * <p>On-disk state lives in the config directory's {@code .baselines/} folder: named baselines
 * ({@code <name>.json}), the active session baseline's pointer ({@code SessionBaseline.properties}),
 * and the model cache ({@code .model-cache.json}). Each baseline holds a complete {@link ProjectSnapshot}.
 *
 * <p>The model cache persists the last scan so a start with an unchanged project setup can skip the
 * scan. It is fingerprint-guarded: the fingerprint covers the server build, the language and the
 * project configuration, so a version upgrade or a configuration change invalidates it and forces a rescan.
 */
public final class ModelManager
    {

    /** Name of the baseline captured automatically when no session baseline is set. */
    public static final String DEFAULT_BASELINE = "default";
    /**
     * Baselines, the session pointer and the model cache all share this one folder under the
     * config directory.
     */
    private static final String BASELINES_DIR = ".baselines";
    private static final String MODEL_CACHE = ".model-cache.json";
    private static final String SESSION_PROPS = "SessionBaseline.properties";
    private static final String SESSION_KEY = "sessionBaseline";
    /**
     * Unknown JSON properties are ignored, so files written with extra fields can still be read as
     * snapshots or cached models.
     */
    private static final ObjectMapper JSON =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Baseline names become filenames, so they must be simple tokens — no path separators, no dots. */
    private static final String NAME_PATTERN = "[A-Za-z0-9_-]+";

    /** Edge targets with this prefix are external (non-project) types. */
    private static final String EXTERNAL_PREFIX = "External/";

    /**
     * Not final, because reconfigure() swaps in a new parser. Every read goes through this field,
     * so calls always reach the current parser.
     */
    private IParser m_parser;
    /// kept so reconfigure() can fingerprint a new config and recreate the parser
    private final String m_language;
    private final Path m_projectRoot;
    private final Path m_configDir;
    private final ArchitectureDslAnalyzer m_analyzer;
    private final Path m_baselinesDir;

    /// fingerprint of the current config; stamped into the model cache
    private String m_fingerprint;

    private CycleTolerancePolicy m_tolerancePolicy;
    /**
     * Set on every refresh(). bootstrap() copies it into m_lastBootstrapWarm, because a later
     * refresh would overwrite it.
     */
    private boolean m_reusedModel;
    private boolean m_lastBootstrapWarm;

    /// the named baseline currently driving baseline checks, null = none set
    private String m_sessionBaselineName;
    /**
     * Loaded from disk at construction or captured on the first clean refresh. It stays null only
     * until one of those succeeds.
     */
    private ProjectSnapshot m_sessionBaseline;
    /**
     * The snapshot from the most recent successful refresh. It is the "before" side of the next
     * rescan diff and the source for createNamedBaseline().
     */
    private ProjectSnapshot m_lastRefreshBaseline;
    private RescanDiff m_lastRescanDiff;

    public ModelManager(String language, Path projectRoot, JsonNode projectConfig,
                        ArchitectureDslAnalyzer analyzer, CycleTolerancePolicy tolerancePolicy)
        {
        // Uses the project root as the config directory too, so .baselines/ is created inside the
        // project.
        this(language, projectRoot, projectRoot, projectConfig, analyzer, tolerancePolicy);
        }

    public ModelManager(String language, Path projectRoot, Path configDir, JsonNode projectConfig,
                        ArchitectureDslAnalyzer analyzer, CycleTolerancePolicy tolerancePolicy)
        {
        m_analyzer = analyzer;
        m_tolerancePolicy = tolerancePolicy;
        m_baselinesDir = configDir.resolve(BASELINES_DIR);
        m_language = language;
        m_projectRoot = projectRoot;
        m_configDir = configDir;
        // The fingerprint must be computed before the cache is loaded, because loadModelCache()
        // discards a cache stamped with any other value.
        m_fingerprint = fingerprint(language, projectConfig);
        m_parser = ParserFactory.create(language, projectRoot, configDir, projectConfig, loadModelCache(m_fingerprint));
        // Runs last, so that m_baselinesDir is already set when the session pointer file is
        // resolved.
        loadSessionBaseline();
        }

    /** {@code true} iff {@code name} is a safe baseline name (embeddable in a filename). */
    private static boolean isValidName(String name)
        {
        // The pattern excludes dots and slashes, so a name like "../x" can never resolve outside
        // the baselines folder.
        return name != null && name.matches(NAME_PATTERN);
        }

    private static void validateName(String name)
        {
        if (!isValidName(name))
            {
            throw new IllegalArgumentException(
                    "Baseline name must match [A-Za-z0-9_-]+ (a simple filename), got: " + name);
            }
        }

    /**
     * Lists each fully qualified name claimed by more than one component. The component ids are
     * sorted, and the names come out in TreeMap order. For example, if a.B is contained in
     * components c2 and c1, the entry is a.B with [c1, c2].
     */
    private static List<DuplicateFqn> duplicateFqns(Model model)
        {
        // A TreeMap gives a deterministic order, so snapshots and diffs stay stable across runs.
        Map<String, TreeSet<String>> componentsByFqn = new TreeMap<>();
        for (Model.Component component : model.components())
            for (String fqn : component.contains())
                componentsByFqn.computeIfAbsent(fqn, k -> new TreeSet<>()).add(component.componentId());
        List<DuplicateFqn> duplicates = new ArrayList<>();
        for (Map.Entry<String, TreeSet<String>> entry : componentsByFqn.entrySet())
            if (entry.getValue().size() > 1)
                duplicates.add(new DuplicateFqn(entry.getKey(), List.copyOf(entry.getValue())));
        return duplicates;
        }

    /**
     * Fingerprint of everything that should invalidate a cached model: the server build, the
     * language and the project configuration.
     */
    private static String fingerprint(String language, JsonNode projectConfig)
        {
        return fingerprint(ServerVersion.version(), language, projectConfig);
        }

    static String fingerprint(String buildVersion, String language, JsonNode projectConfig)
        {
        // A null language fingerprints the same as "java", so omitting the language does not by
        // itself invalidate the cache.
        String lang = language == null ? "java" : language;
        // The newline separators keep fields from running together, so "1.2" + "java" cannot
        // collide with "1.2j" + "ava".
        String payload = buildVersion + "\n" + lang + "\n"
                + (projectConfig == null ? "" : projectConfig.toString());
        return HashSupport.MD5.getHexString(payload);
        }

    public void setTolerancePolicy(CycleTolerancePolicy tolerancePolicy)
        {
        m_tolerancePolicy = tolerancePolicy;
        }

    /**
     * Applies a new project configuration: a NEW parser is created so the changes take effect
     * immediately. The old parser is not closed here.
     *
     * <p>Skipped when the new configuration has the same fingerprint as the current one: recreating
     * the parser there would throw away the session's in-memory model and force a rescan.
     *
     * @return {@code true} if a new parser was created, {@code false} if the configuration was unchanged
     */
    public boolean reconfigure(JsonNode projectConfig)
        {
        // The configuration is fingerprinted with the current server build, the same way as in the
        // constructor, so the comparison is like for like.
        String fingerprint = fingerprint(m_language, projectConfig);
        if (fingerprint.equals(m_fingerprint))
            {
            return false;
            }
        IParser parser = ParserFactory.create(m_language, m_projectRoot, m_configDir, projectConfig,
                loadModelCache(fingerprint));
        // The fields are updated only after ParserFactory.create() returns, so if creation throws,
        // the old parser and fingerprint stay in place.
        m_fingerprint = fingerprint;
        m_parser = parser;
        return true;
        }

    /** Refresh and build the project index. */
    public ProjectIndex bootstrap(List<ArchitectureFile> arcFiles)
        {
        return bootstrap(arcFiles, IProgressListener.NOOP);
        }

    /** Refresh and build the project index, reporting phase progress to {@code listener}. */
    public ProjectIndex bootstrap(List<ArchitectureFile> arcFiles, IProgressListener listener)
        {
        ProjectIndex index = refresh(arcFiles, listener);
        /*
         * Captured here — lastRefreshReusedModel changes on every later refresh().
         */
        m_lastBootstrapWarm = m_reusedModel;
        return index;
        }

    /** {@code true} when the last bootstrap reused the current model instead of rescanning. */
    public boolean lastBootstrapWarmStart()
        {
        return m_lastBootstrapWarm;
        }

    /** {@code true} when the most recent {@link #refresh} reused the current model instead of rescanning. */
    public boolean lastRefreshReusedModel()
        {
        return m_reusedModel;
        }

    /**
     * Refreshes the model and returns the adapted {@link ProjectIndex}, or {@code null} on parse
     * failure. Non-empty {@code arcFiles} run the violation stage; empty {@code arcFiles} skip it
     * but still capture the baseline.
     */
    public ProjectIndex refresh(List<ArchitectureFile> arcFiles)
        {
        return refresh(arcFiles, IProgressListener.NOOP);
        }

    /**
     * Reuses the parser's current in-memory model when it is still valid ({@link IParser#currentModel()}
     * non-null, not parse-failed, and not stale); otherwise rescans. Returns {@code null} on parse failure.
     */
    public ProjectIndex refresh(List<ArchitectureFile> arcFiles, IProgressListener listener)
        {
        Model current = m_parser.currentModel();
        // A stale or failed model is never reused. A parser with no model yet also forces a scan.
        if (current != null && !current.parseFailed() && !m_parser.isStale())
            {
            m_reusedModel = true; // cache hit — no rescan
            return adopt(current, arcFiles, false);
            }
        m_reusedModel = false;
        Model model = m_parser.refresh(listener);
        // On parse failure nothing is adopted. The previous snapshot, the diff and the cache stay
        // as they were.
        if (model.parseFailed())
            {
            return null;
            }
        return adopt(model, arcFiles, true);
        }

    /**
     * Builds the {@link ProjectIndex} from a model and runs the analysis stages + baseline
     * captures, persisting the model cache when asked. {@code persist} is false on cache hits:
     * the cache already holds this model.
     */
    private ProjectIndex adopt(Model model, List<ArchitectureFile> arcFiles, boolean persist)
        {
        // Every fully qualified name maps to the component that contains it. When names are
        // duplicated, whichever component is added later decides the mapping, depending on
        // ProjectIndex.
        ProjectIndex index = new ProjectIndex();
        for (Model.Component component : model.components())
            {
            InternalSourceFile sf = new InternalSourceFile(component.componentId(), component.sourceFile());
            index.addComponent(sf);
            for (String fqn : component.contains())
                index.mapFqnToComponent(fqn, sf);
            }
        List<Violation> violations = List.of();
        if (!arcFiles.isEmpty())
            {
            /* Assign components and external targets to the architecture files before computing violations. */
            m_analyzer.reassignComponents(arcFiles, assignables(model, index));
            violations = new ViolationComputer(m_analyzer, index).compute(model);
            }
        CycleAnalyzer.CycleReport cycleReport = new CycleAnalyzer().analyze(model);
        // Cycles that run only through generated code are handed over separately, so the tolerance
        // policy can treat them differently.
        CyclesAssessment cycles =
                m_tolerancePolicy.assess(cycleReport, generatedOnlyCycles(cycleReport, model));
        ProjectSnapshot snapshot =
                new ProjectSnapshot(model, violations, cycles, duplicateFqns(model), m_parser.moduleScope());

        /* Diffs against the previous refresh and against the session baseline (unless its scope drifted). */
        m_lastRescanDiff = new RescanDiff(
                m_lastRefreshBaseline == null ? null : SnapshotDiffer.diff(m_lastRefreshBaseline, snapshot),
                m_sessionBaseline == null || baselineDrift() != null
                        ? null : SnapshotDiffer.diff(m_sessionBaseline, snapshot));

        // Must be set before createNamedBaseline(), which reads this field and throws if it is
        // null.
        m_lastRefreshBaseline = snapshot;
        if (m_sessionBaseline == null)
            {
            /* no session baseline yet: capture this snapshot as the default one */
            createNamedBaseline(DEFAULT_BASELINE);
            }
        if (persist)
            {
            // A failure to write the cache is only logged, so the refresh still succeeds.
            persistModelCache(model);
            }
        return index;
        }

    public Model currentModel()
        {
        return m_parser.currentModel();
        }

    /**
     * The components layers may be assigned, plus every external top-level an edge reaches.
     */
    private static Collection<IAssignableToArtifact> assignables(Model model, ProjectIndex index)
        {
        Set<String> externalIds = new TreeSet<>();
        for (Model.Edge edge : model.edges())
            {
            // Only external types that some edge actually reaches are added, and the TreeSet
            // removes duplicates.
            if (edge.to().startsWith(EXTERNAL_PREFIX))
                {
                externalIds.add(edge.to());
                }
            }
        List<IAssignableToArtifact> assignables = new ArrayList<>(index.getSourceFiles());
        externalIds.forEach(id -> assignables.add(new ExternalSourceFile(id)));
        return assignables;
        }

    /** Configuration warnings reported by the parser. */
    public List<String> configWarnings()
        { return m_parser.configWarnings(); }

    /**
     * The staleness reason for the active session baseline — {@code null} when its scope matches
     * the current module scope, or no session baseline is active. See
     * {@link ProjectSnapshot#scopeDrift} for how drift is determined.
     */
    public String baselineDrift()
        {
        ProjectSnapshot baseline = m_sessionBaseline;
        return baseline == null ? null : baseline.scopeDrift(m_parser.moduleScope());
        }

    /**
     * Per-baseline drift report, covering all persisted baselines rather than only the active one
     * ({@link #baselineDrift()}). A baseline whose recorded scope differs from the current module
     * scope is reported as {@code DRIFTED}; one whose scope was never recorded as {@code UNVERIFIABLE}.
     */
    public List<BaselineDrift> driftedBaselines()
        {
        Map<String, List<String>> current = m_parser.moduleScope();
        List<BaselineDrift> drifted = new ArrayList<>();
        for (String name : listBaselineNames())
            {
            boolean active = name.equals(m_sessionBaselineName);
            // The active baseline is already in memory; read the rest from disk. A malformed file
            // must not break the listing — it reads as having no scope.
            Map<String, List<String>> scope = active && m_sessionBaseline != null
                    ? m_sessionBaseline.scope() : readScope(baselineFile(name));
            // An empty scope counts as unverifiable, whether it was never recorded or the file was
            // unreadable. Such baselines are never removed automatically.
            if (scope.isEmpty())
                {
                drifted.add(new BaselineDrift(name, active, BaselineDrift.Status.UNVERIFIABLE,
                        "it was captured before this server recorded which modules a baseline covers, so it "
                        + "cannot be checked against the current configuration. Its diff is still reported, but "
                        + "nothing guarantees it is measured against the same project — capture a fresh one with "
                        + "create_baseline to make the ratchet dependable again."));
                continue;
                }
            String reason = ProjectSnapshot.scopeDrift(scope, current);
            if (reason != null)
                {
                drifted.add(new BaselineDrift(name, active, BaselineDrift.Status.DRIFTED, reason));
                }
            }
        return drifted;
        }

    private static Map<String, List<String>> readScope(Path file)
        {
        // Streams the file and stops at the "scope" field, so the full snapshot is never
        // deserialized.
        try (JsonParser parser = JSON.getFactory().createParser(file.toFile()))
            {
            if (parser.nextToken() != JsonToken.START_OBJECT)
                {
                return Map.of();
                }
            // Only top-level fields are scanned. skipChildren() jumps over nested values, so a
            // "scope" key deeper in the file is never matched.
            while (parser.nextToken() == JsonToken.FIELD_NAME)
                {
                String field = parser.currentName();
                parser.nextToken();
                if ("scope".equals(field))
                    {
                    return JSON.readValue(parser, new TypeReference<Map<String, List<String>>>() {});
                    }
                parser.skipChildren();
                }
            }
        catch (IOException e)
            {
            // an unreadable baseline has no readable scope — report it as unverifiable, not as an error
            return Map.of();
            }
        return Map.of();
        }

    /**
     * Removes every INACTIVE baseline whose recorded scope drifted from the current configuration.
     * Never removes the active baseline. Returns the removed names.
     */
    public List<String> removeDriftedBaselines()
        {
        List<String> removed = new ArrayList<>();
        for (BaselineDrift drift : driftedBaselines())
            {
            // Only DRIFTED entries are removed. UNVERIFIABLE ones are kept, and the active
            // baseline is skipped, because removeNamedBaseline() would throw on it.
            if (drift.status() == BaselineDrift.Status.DRIFTED && !drift.active())
                {
                removeNamedBaseline(drift.name());
                removed.add(drift.name());
                }
            }
        return removed;
        }

    public ProjectSnapshot sessionBaseline()
        {
        return m_sessionBaseline;
        }

    public ProjectSnapshot lastRefreshBaseline()
        {
        return m_lastRefreshBaseline;
        }

    public RescanDiff lastRescanDiff()
        {
        return m_lastRescanDiff;
        }

    /** Staleness check, delegated to the parser. */
    public boolean isStale()
        {
        return m_parser.isStale();
        }

    public String sessionBaselineName()
        {
        return m_sessionBaselineName;
        }

    /**
     * Persists the last-refresh baseline as {@code name} and makes it the session baseline.
     * Overwrites an existing baseline of the same name. Requires a successful refresh — there
     * must be a current, parse-clean snapshot to capture.
     */
    public void createNamedBaseline(String name)
        {
        validateName(name);
        ProjectSnapshot baseline = m_lastRefreshBaseline;
        if (baseline == null)
            {
            throw new IllegalStateException("createNamedBaseline('" + name
                    + "') requires a successful refresh first (no parse-clean model has been produced yet)");
            }
        try
            {
            // The file is written first and the pointer second. If the pointer write fails, the
            // new file still exists but the in-memory session is unchanged.
            Files.createDirectories(m_baselinesDir);
            JSON.writerWithDefaultPrettyPrinter().writeValue(baselineFile(name).toFile(), baseline);
            writeSessionPointer(name);
            }
        catch (IOException e)
            {
            throw new UncheckedIOException("Failed to persist baseline '" + name + "'", e);
            }
        m_sessionBaseline = baseline;
        m_sessionBaselineName = name;
        }

    /**
     * Loads a named baseline and makes it the session baseline, persisting the choice so it is
     * remembered across server restarts.
     */
    public void switchSessionBaseline(String name)
        {
        validateName(name);
        Path file = baselineFile(name);
        // Checked up front, so a missing name gives a clear message instead of an I/O error.
        if (!Files.isRegularFile(file))
            {
            throw new IllegalArgumentException("No baseline named '" + name + "' exists at " + file);
            }
        ProjectSnapshot baseline;
        try
            {
            baseline = JSON.readValue(file.toFile(), ProjectSnapshot.class);
            }
        catch (IOException e)
            {
            throw new UncheckedIOException("Failed to read baseline '" + name + "'", e);
            }
        try
            {
            // The pointer is written only after the read succeeds, so a corrupt baseline never
            // becomes the one that is reloaded on startup.
            writeSessionPointer(name);
            }
        catch (IOException e)
            {
            throw new UncheckedIOException("Failed to record active baseline '" + name + "'", e);
            }
        m_sessionBaseline = baseline;
        m_sessionBaselineName = name;
        }

    /** Names of all persisted baselines, sorted; empty when none have been captured yet. */
    public List<String> listBaselineNames()
        {
        if (!Files.isDirectory(m_baselinesDir))
            {
            return List.of();
            }
        try (Stream<Path> paths = Files.list(m_baselinesDir))
            {
            return paths.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - ".json".length()))
                    .filter(ModelManager::isValidName)
                    .sorted()
                    .toList();
            }
        catch (IOException e)
            {
            throw new UncheckedIOException("Failed to list baselines in " + m_baselinesDir, e);
            }
        }

    /**
     * Removes a persisted baseline. The baseline must exist, and must not be the active session
     * baseline. To remove the active one, point the session at a different baseline first.
     */
    public void removeNamedBaseline(String name)
        {
        validateName(name);
        if (name.equals(m_sessionBaselineName))
            {
            throw new IllegalArgumentException("Cannot remove the active session baseline '" + name
                    + "'; switch to another baseline first.");
            }
        Path file = baselineFile(name);
        if (!Files.isRegularFile(file))
            {
            throw new IllegalArgumentException("No baseline named '" + name + "' exists at " + file);
            }
        try
            {
            Files.delete(file);
            }
        catch (IOException e)
            {
            throw new UncheckedIOException("Failed to remove baseline '" + name + "'", e);
            }
        }

    private void writeSessionPointer(String name) throws IOException
        {
        Properties props = new Properties();
        props.setProperty(SESSION_KEY, name);
        // Overwrites the pointer file. Callers must create the baselines folder first;
        // createNamedBaseline() does, and switchSessionBaseline() needs an existing baseline, so
        // the folder is already there.
        try (Writer w = Files.newBufferedWriter(m_baselinesDir.resolve(SESSION_PROPS)))
            {
            props.store(w, "Active session baseline, reloaded on startup. Managed by ModelManager.");
            }
        }

    /**
     * Reloads the active session baseline named in {@code SessionBaseline.properties}, if any, so a
     * restarted server resumes against the same baseline. A missing or unreadable pointer/baseline
     * is logged and ignored — never fatal: the server starts without a session baseline and one is
     * captured on the first refresh.
     */
    private void loadSessionBaseline()
        {
        Path propsFile = m_baselinesDir.resolve(SESSION_PROPS);
        if (!Files.isRegularFile(propsFile))
            {
            return;
            }
        try
            {
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(propsFile))
                {
                props.load(r);
                }
            String name = props.getProperty(SESSION_KEY);
            if (name == null || name.isBlank())
                {
                return;
                }
            // The name is trimmed but never checked against NAME_PATTERN, so the pointer file's
            // value is resolved as it stands.
            name = name.trim();
            Path file = baselineFile(name);
            if (!Files.isRegularFile(file))
                {
                System.err.println("[ModelManager] session baseline '" + name + "' is named in " + propsFile
                        + " but " + file + " is missing; starting without it.");
                return;
                }
            // The name is only set after the read succeeds, so a failed load leaves both fields
            // null.
            m_sessionBaseline = JSON.readValue(file.toFile(), ProjectSnapshot.class);
            m_sessionBaselineName = name;
            }
        catch (IOException e)
            {
            System.err.println("[ModelManager] could not reload session baseline: " + e.getMessage());
            }
        }

    private Path baselineFile(String name)
        {
        return m_baselinesDir.resolve(name + ".json");
        }

    /**
     * The cached model, or null when there is none, it was written under a different fingerprint,
     * or it cannot be read. A corrupt or unreadable cache must never block startup: the problem is
     * logged and the caller falls back to a full scan.
     */
    private Model loadModelCache(String expected)
        {
        Path file = m_baselinesDir.resolve(MODEL_CACHE);
        if (!Files.isRegularFile(file))
            {
            return null;
            }
        try
            {
            CachedModel cached = JSON.readValue(file.toFile(), CachedModel.class);
            // A cache written under another fingerprint is rejected. A cache with no fingerprint
            // recorded is rejected too.
            if (!expected.equals(cached.fingerprint()))
                {
                System.err.println("[ModelManager] project setup changed since the model cache was written;"
                        + " discarding it and re-scanning.");
                return null;
                }
            return cached.model();
            }
        catch (IOException e)
            {
            System.err.println("[ModelManager] could not read model cache " + file + ": " + e.getMessage()
                    + "; re-scanning.");
            return null;
            }
        }

    private void persistModelCache(Model model)
        {
        try
            {
            Files.createDirectories(m_baselinesDir);
            // The new cache file replaces the old one, stamped with the fingerprint of the config
            // currently in use.
            JSON.writeValue(m_baselinesDir.resolve(MODEL_CACHE).toFile(),
                    new CachedModel(m_fingerprint, model));
            }
        catch (IOException e)
            {
            System.err.println("[ModelManager] could not persist model cache: " + e.getMessage());
            }
        }

    private static Set<String> generatedComponents(Model model)
        {
        Set<String> generated = new HashSet<>();
        for (Model.Component component : model.components())
            {
            if (component.generated())
                {
                generated.add(component.componentId());
                }
            }
        return generated;
        }

    /** Cycles whose dependency edges all run between generated components. */
    private static Set<CycleAnalyzer.Cycle> generatedOnlyCycles(CycleAnalyzer.CycleReport report,
                                                                Model model)
        {
        Set<String> generated = generatedComponents(model);
        if (generated.isEmpty())
            {
            return Set.of();
            }
        Set<CycleAnalyzer.Cycle> result = new HashSet<>();
        for (CycleAnalyzer.Cycle cycle : report.componentCycles())
            {
            if (isGeneratedOnly(cycle, generated))
                {
                result.add(cycle);
                }
            }
        for (CycleAnalyzer.Cycle cycle : report.packageCycles())
            {
            if (isGeneratedOnly(cycle, generated))
                {
                result.add(cycle);
                }
            }
        return result;
        }

    private static boolean isGeneratedOnly(CycleAnalyzer.Cycle cycle, Set<String> generated)
        {
        // A cycle with no witness edges is not counted as generated-only. Without this, the loop
        // would vacuously return true.
        boolean sawEdge = false;
        for (CycleAnalyzer.CycleDep dep : cycle.deps())
            {
            for (Model.Edge witness : dep.witnesses())
                {
                sawEdge = true;
                // Both ends of every witness edge must be generated. A single edge touching
                // hand-written code disqualifies the cycle.
                if (!generated.contains(witness.from()) || !generated.contains(witness.to()))
                    {
                    return false;
                    }
                }
            }
        return sawEdge;
        }

    }
