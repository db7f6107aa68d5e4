/*
 * Runs a JSON-RPC server over stdin/stdout that answers architecture and dependency questions
 * about a source tree, checked against rules compiled from .arc files. main parses the command
 * line and sets up licensing, then start either runs full initialization (config read, .arc
 * compile, source bootstrap, tool registration) or, with no config file yet, a bootstrap mode in
 * which generate_config later runs initialize in place. runLoop reads one request per line and
 * dispatch routes it to the handshake, the tool list or a tool call; each tool is looked up in the
 * registry and calls back into this class through IToolService. The tools share the project index,
 * the project root holding compiled .arc files, and the model manager's snapshots and baselines,
 * which rescans and reloads replace as they run. A client progress token is held only for the
 * length of one tool call, so progress lines can go out before that call's response.
 */
package com.landavex.mcp.analyzer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.FileUtility;
import com.landavex.foundation.HashSupport;
import com.landavex.foundation.IProgressListener;
import com.landavex.foundation.ServerVersion;
import com.landavex.license.httpclient.controller.JdkHttpClient;
import com.landavex.license.license.controller.LicenseProvider;
import com.landavex.license.utilities.OperationResult;
import com.landavex.license.utilities.Platform;
import com.landavex.mcp.analyzer.model.AssessedCycle;
import com.landavex.mcp.analyzer.model.BaselineDrift;
import com.landavex.mcp.analyzer.model.CyclesAssessment;
import com.landavex.mcp.analyzer.model.DependencyDirection;
import com.landavex.mcp.analyzer.model.ProjectSnapshot;
import com.landavex.mcp.analyzer.model.Violation;
import com.landavex.mcp.analyzer.response.AnalyzeCycleResult;
import com.landavex.mcp.analyzer.response.BaselinesResult;
import com.landavex.mcp.analyzer.response.ComponentLocationResult;
import com.landavex.mcp.analyzer.response.ComponentLocationStatus;
import com.landavex.mcp.analyzer.response.ConnectorDescription;
import com.landavex.mcp.analyzer.response.DependencyEndpoint;
import com.landavex.mcp.analyzer.response.DescribeArtifactResult;
import com.landavex.mcp.analyzer.response.FqnLocationResult;
import com.landavex.mcp.analyzer.response.GenerateConfigResult;
import com.landavex.mcp.analyzer.response.InterfaceDescription;
import com.landavex.mcp.analyzer.response.ListArtifactsResult;
import com.landavex.mcp.analyzer.response.ListReachableComponentsResult;
import com.landavex.mcp.analyzer.response.PerFileArtifactDescription;
import com.landavex.mcp.analyzer.response.PerFileArtifactList;
import com.landavex.mcp.analyzer.response.PerFileComponentLocation;
import com.landavex.mcp.analyzer.response.PerFileReachable;
import com.landavex.mcp.analyzer.response.QueryDependenciesResult;
import com.landavex.mcp.analyzer.response.ReachableStatus;
import com.landavex.mcp.analyzer.response.ReloadAllResult;
import com.landavex.mcp.analyzer.response.RelocationAdviceResult;
import com.landavex.mcp.analyzer.response.RemovedBaselinesResult;
import com.landavex.mcp.analyzer.response.RescanSourcesResult;
import com.landavex.mcp.analyzer.response.TraceDependencyResult;
import com.landavex.mcp.analyzer.tools.AnalyzeCycleTool;
import com.landavex.mcp.analyzer.tools.CheckProposedDependencyTool;
import com.landavex.mcp.analyzer.tools.CreateBaselineTool;
import com.landavex.mcp.analyzer.tools.DescribeArtifactTool;
import com.landavex.mcp.analyzer.tools.ExplainArchitectureDslTool;
import com.landavex.mcp.analyzer.tools.GenerateConfigTool;
import com.landavex.mcp.analyzer.tools.IToolService;
import com.landavex.mcp.analyzer.tools.ListArtifactComponentsTool;
import com.landavex.mcp.analyzer.tools.ListArtifactsTool;
import com.landavex.mcp.analyzer.tools.ListBaselinesTool;
import com.landavex.mcp.analyzer.tools.ListCyclesTool;
import com.landavex.mcp.analyzer.tools.ListReachableComponentsTool;
import com.landavex.mcp.analyzer.tools.ListViolationsTool;
import com.landavex.mcp.analyzer.tools.LocateComponentTool;
import com.landavex.mcp.analyzer.tools.LocateFqnTool;
import com.landavex.mcp.analyzer.tools.QueryDependenciesTool;
import com.landavex.mcp.analyzer.tools.ReleaseNotesTool;
import com.landavex.mcp.analyzer.tools.ReloadArchitectureTool;
import com.landavex.mcp.analyzer.tools.RemoveBaselineTool;
import com.landavex.mcp.analyzer.tools.RescanSourcesTool;
import com.landavex.mcp.analyzer.tools.ServerVersionTool;
import com.landavex.mcp.analyzer.tools.SuggestRelocationsTool;
import com.landavex.mcp.analyzer.tools.SwitchBaselineTool;
import com.landavex.mcp.analyzer.tools.Tool;
import com.landavex.mcp.analyzer.tools.ToolRegistry;
import com.landavex.mcp.analyzer.tools.TraceDependencyTool;
import com.landavex.mcp.arcengine.ArchitectureDslAnalyzer;
import com.landavex.mcp.arcengine.ProjectIndex;
import com.landavex.mcp.arcengine.model.ArchitectureElement;
import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.ExternalSourceFile;
import com.landavex.mcp.arcengine.model.IAssignableFilter;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.InternalSourceFile;
import com.landavex.mcp.arcengine.model.NamedElement;
import com.landavex.mcp.arcengine.model.ProjectRoot;
import com.landavex.mcp.arcengine.parser.IErrorSink;
import com.landavex.mcp.arcengine.result.ArtifactAssignmentPerFile;
import com.landavex.mcp.arcengine.result.Assignment;
import com.landavex.mcp.arcengine.result.DependencyCheckResult;
import com.landavex.mcp.arcengine.result.ResolvedEndpoint;
import com.landavex.mcp.arcengine.result.ResolvedEndpointWithAssignable;
import com.landavex.mcp.config.ConfigException;
import com.landavex.mcp.config.GenerateOptions;
import com.landavex.mcp.config.GradleConfigGenerator;
import com.landavex.mcp.config.MavenConfigGenerator;
import com.landavex.mcp.config.McpConfigReader;
import com.landavex.mcp.config.ValidatedConfig;
import com.landavex.mcp.sourceparser.model.Model;

import de.schlichtherle.truezip.file.TFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves as the IToolService every registered tool calls back into, so all tool behaviour runs
 * against this one instance's state; requests are handled one at a time from the read loop.
 */
public class McpServer implements IToolService {
    /** The product name used as the License Service product name. */
    public static final String PRODUCT_NAME = "SonargraphMcp";

    /** States the three operating rules at the highest place a model reads -- the instructions every MCP client receives at handshake. */
    private static final String INSTRUCTIONS = """
        This MCP server owns a resolved model of your project's source dependencies together with the architecture rules \
        defined in its .arc files. It parses the sources itself, COMPUTES the architecture violations and dependency cycles \
        from that model, tracks how they change against saved baselines, and answers precise dependency questions. It is a \
        companion to Sonargraph (which remains the CI gate and the visualization / DSL editor), not a replacement -- you do \
        not need Sonargraph running to use it.

        THREE OPERATING RULES. These override your default habits -- apply them on every task in this project, not just when \
        asked about architecture.

        RULE 1 -- When an architecture is defined, it is BINDING; respect it. If any .arc file is loaded, its artifacts, \
        interfaces and connectors encode deliberate design intent by the team. Treat a violation the way you treat a failing \
        test -- a signal to fix your code, never an obstacle to route around. BEFORE you write a dependency, call \
        check_proposed_dependency; on any DENIED_* verdict do NOT write it -- use describe_artifact and \
        list_reachable_components to find a legal target, or tell the user the design has to change and let THEM decide. \
        Never make a violation disappear by editing the .arc rules to permit it: that is deleting the alarm rather than \
        fixing the fault, and only the user may relax their own architecture. Violations are a ratchet exactly like cyclicity: \
        after any change, the rescan_sources / reload_all diff must show `addedViolations` empty and any added dependency \
        flagged `isViolation:false` -- a new violation is a regression to back out. Drive list_violations toward zero, never \
        upward. When NO .arc file is loaded the server runs in cycles-only mode and RULE 2 alone governs.

        RULE 2 -- Keep the architecture acyclic; NEVER let the cyclicity metrics rise. Dependency cycles are the most \
        damaging form of architectural debt: they fuse otherwise separable units into one rigid blob that cannot be \
        understood, tested, released, or changed in isolation, and they grow silently. Treat `componentCyclicity` and \
        `packageCyclicity` (from list_cycles -- the sum of n^2 over flagged cycle groups) as a ratchet that must only ever \
        go DOWN or stay flat. Every rescan_sources / reload_all returns a diff with the cyclicity deltas: after any change \
        you make, confirm cyclicity held or fell -- a rising value is a regression to back out or restructure, not to leave \
        behind. Before adding a dependency, use check_proposed_dependency and query_dependencies to make sure it introduces \
        no new cycle. To untangle an existing one, pick the cheap repair first: for a PACKAGE cycle call suggest_relocations \
        BEFORE analyze_cycle, because many package cycles are not coupling problems at all but a file in the wrong package, \
        and moving it costs an import update rather than a refactoring. Reach for analyze_cycle for a COMPONENT cycle, or once \
        suggest_relocations reports CUTS_REQUIRED. Either way drive the metric down step by step. Note which metric each \
        moves: a relocation changes package cyclicity only (it re-labels a file and touches no edge, so component cyclicity \
        CANNOT change), whereas a cut lowers both -- so never accept a "fix" that hides a component cycle inside one package.

        RULE 3 -- Never grep for a dependency; ask this server instead. The moment you are about to run grep/rg/search to \
        answer any of the following, STOP and call the tool: "who uses / calls / references X" -> query_dependencies(X, \
        incoming). "What does X depend on" -> query_dependencies(X, outgoing). "Who constructs X" -> incoming with kind \
        [NEW]. "Who subclasses or implements X" -> incoming with kind [EXTENDS, IMPLEMENTS]. "What breaks if I change X" \
        -> incoming with depth transitive. "Why does A depend on B" -> trace_dependency(A, B). This is a correctness rule, \
        not a style preference: grep CANNOT do reverse or transitive lookups at all, silently misses usages that arrive \
        via star imports, and reports false hits inside comments and string literals -- so it hands you a WRONG answer \
        with no signal that it is wrong. These tools resolve real compiler bindings and return a `completeness` block that \
        tells you when the answer is provably complete. Reach for grep only for text that is NOT a dependency: comments, \
        documentation, string literals, and configuration.

        Mental model (rules). Each .arc file declares artifacts -- named regions of code matched by include/exclude \
        patterns. An artifact may declare interfaces (inbound entry points exposing a subset of its contents) and \
        connectors (outbound channels listing which interfaces of other artifacts they may reach via `connect to` rules). \
        A dependency from artifact A to artifact B is legal only when A has a connector reaching an interface of B that \
        contains the target component.

        Canonical identifier. Every tool that names a component uses a Sonargraph filter name: `<module>/<slash-path>` for \
        internal types, `External/<slash-path>` for JDK/library types. The module is the first segment -- there is no \
        separate `module` field. Tools that take a component also accept a fully-qualified type name and resolve it for you.

        Per-file evaluation. Multiple .arc files are evaluated independently; an edge is legal overall if every file \
        reports ALLOWED or UNCONSTRAINED.

        What you can ask it.
        - Is an edge legal? check_proposed_dependency evaluates a proposed from->to against every .arc file BEFORE \
        you write it. On a DENIED_* verdict, describe_artifact (interfaces reachable from the from-side) and \
        list_reachable_components (the concrete legal target components -- RULE-space: what the rules permit) find a \
        substitute.
        - What is currently wrong? list_violations returns every illegal dependency the server computed against the loaded \
        rules. list_cycles returns the component- and package-level dependency cycles, each flagged or tolerated, with the \
        cyclicity metric (sum of n^2 over flagged cycles -- the tangle score to drive down by splitting cycles).
        - Is this package cycle just a misplaced file? suggest_relocations sweeps EVERY package cycle and gives each a \
        verdict: MOVE_FIXABLE (the listed file moves dissolve it, no cut needed), PARTIALLY_MOVE_FIXABLE (they shrink it, \
        the rest needs cuts), CUTS_REQUIRED (a component cycle welds its packages, so NO relocation can separate them -- it \
        hands you `weld.analyzeCycleNode` to pass straight to analyze_cycle), or NO_MOVE_FOUND. Every proposal is \
        pre-checked against four rules: it adds no architecture violation, creates or enlarges no package cycle anywhere in \
        the project, overwrites no file, and never empties its source package. `refused` counts what each rule rejected. \
        IMPORTANT: `suggestedPackage` is a HINT chosen by graph topology and is sometimes semantically wrong -- what the \
        analysis identifies reliably is WHICH file welds the packages, so judge the destination yourself or ask the user, \
        and check `importsToUpdate` for the blast radius before committing to a move.
        - What actually depends on what? query_dependencies walks the resolved graph in either direction (outgoing = \
        what X uses, incoming = who uses X), directly or transitively, optionally filtered by edge kind (e.g. \
        EXTENDS/IMPLEMENTS for "who subclasses X"). Prefer it over grep for who-uses / impact-of-change / subtype \
        questions: it is exact (ecj bindings -- no comment/string false hits, no star-import misses) and does reverse + \
        transitive lookups, which grep cannot. This is FACT-space (real edges), the complement of rule-space \
        list_reachable_components.
        - Why does A depend on B? trace_dependency returns the shortest dependency PATH between two components -- \
        the chain and the edges along it. Use it to understand an unexpected coupling, or (for a violation or a cycle) to \
        see the concrete chain and where to cut it; each hop is flagged when it is itself a violation.
        - How is it trending? Save a reference point with create_baseline (a snapshot of violations + cycles) \
        before a refactor; list_baselines / switch_baseline / remove_baseline manage saved points, and a `default` is \
        pinned automatically on the first scan. Every rescan then reports progress against it (see "Tracking change" \
        below).
        - How do I write the rules? When the user discusses the intended architecture with you, translate \
        it into an .arc file -- but call explain_architecture_dsl FIRST and follow its reference: the DSL's semantics \
        (sibling ordering, modifiers, default interfaces/connectors) are not guessable from syntax. Then wire the file \
        into the `arcFiles` array of architecture-mcp.json and call reload_all to compile and apply it.

        Tracking change (the ratchet). Every rescan_sources / reload_all returns a `diff` with two views: `sinceLastRescan` \
        (what your latest edits added or resolved -- watch this in a fix loop) and `sinceSessionBaseline` (net change since the active \
        baseline, so intermediate rescans don't hide the overall direction).

        Keeping the model fresh. The model refreshes only when you ask. After you create, rename, or delete SOURCE files, call \
        rescan_sources -- it re-parses but does NOT reload the rules, so its violation diff is attributable to your code alone. After you edit .arc RULE \
        files (or the cycles config), call reload_all -- it recompiles the rules and rescans. When a loaded .arc file has \
        changed on disk, results carry `arcRulesStale: true`: run reload_all to apply the edits before trusting the violations.

        Where to start.
        - Java FQN in hand -> locate_fqn (translates to filter name; shows artifact assignment).
        - Filter name in hand (any language) -> locate_component.
        - No anchor yet -> list_artifacts to discover artifacts, or query_dependencies to explore edges.
        - Fixing reported violations -> list_violations once at the start of the session.
        - Untangling cycles -> list_cycles (each dep flagged if it is also a violation). For a PACKAGE cycle \
        try suggest_relocations first -- a file move is cheaper than a cut. For a COMPONENT cycle, or a package cycle it \
        reports CUTS_REQUIRED, use analyze_cycle on any node of the group for a concrete one-step cut; trace_dependency \
        / query_dependencies show more about a specific edge.
        - Defining or changing the architecture itself -> explain_architecture_dsl for the full .arc language reference, \
        BEFORE touching any .arc file.

        Canonical workflows.
        - Proposing a new edge. Call check_proposed_dependency BEFORE writing the dependency. On any DENIED_* verdict, \
        call describe_artifact or list_reachable_components to find a legal substitute target.
        - Fixing violations. Call list_violations once; for each violation, call list_reachable_components from the offender \
        for substitute targets (or query_dependencies to understand the existing coupling). After code edits call rescan_sources, after .arc edits call reload_all, and watch diff.sinceLastRescan to confirm \
        you are removing violations, not adding them.
        - Untangling a package cycle. Call suggest_relocations. For each MOVE_FIXABLE cycle, check that the \
        `suggestedPackage` is where the file actually belongs -- if not, keep the diagnosis (that file is what welds the \
        packages) and choose a better home, or ask the user. Apply the moves, call rescan_sources, and confirm \
        packageCyclicity fell while componentCyclicity held flat. For CUTS_REQUIRED cycles take \
        `weld.analyzeCycleNode` to analyze_cycle instead.
        - Impact analysis before a change. Call query_dependencies with direction=incoming, depth=transitive \
        on the component you intend to change to see its blast radius first.
        """;

    /**
     * One mapper parses requests, builds every response, and is handed to tools for their schemas
     * and results, so all JSON goes through the same Jackson configuration.
     */
    private final ObjectMapper m_json = new ObjectMapper();

    /** Compiles the .arc files and evaluates dependencies against them. */
    private final ArchitectureDslAnalyzer m_analyzer = new ArchitectureDslAnalyzer();

    /** All registered tools by name. */
    private final ToolRegistry m_toolRegistry = new ToolRegistry();

    /** Source index of the last successful parse; empty until one succeeded. */
    private ProjectIndex m_projectIndex = new ProjectIndex();

    /** Holds the compiled .arc files. Non-null after initialize(). */
    private ProjectRoot m_projectRoot;

    private boolean m_collectDuplicates = false;

    /**
     * Set by initialize and replaced by reloadAll only after the new config has been read and the
     * project setup accepted; stays null in bootstrap mode.
     */
    private ValidatedConfig m_config;
    /**
     * Created in initialize and null until then, which is why handleToolCall blocks tools that do
     * not work unconfigured before m_configured turns true.
     */
    private ModelManager m_modelManager;
    /** The project directory being analyzed: all user paths and defaults resolve against it. */
    private Path m_rootDirectory;
    /** The directory holding {@code architecture-mcp.json}: equals {@link #m_rootDirectory} unless {@code --config_dir}. */
    private Path m_configDirectory;
    /**
     * Turns true only at the end of a successful initialize, after every .arc file compiled and
     * the tools were registered; it selects the handshake instructions and gates tool calls.
     */
    private boolean m_configured;
    /**
     * Assigned only by the licensing constructor; the package-private constructor leaves it null.
     */
    private LicenseProvider m_licenseProvider;

    /** Stdout writer, initialized in runLoop. Allows async progress notifications during tool calls. */
    private PrintWriter m_out;
    /** The client's progressToken from the current tools/call request. Null when no progress was requested. */
    private JsonNode m_activeProgressToken;

    /**
     * Appended to the argument errors thrown by parseArgs so a bad launch prints the expected
     * form.
     */
    private static final String USAGE = "Usage: java -jar mcp-server.jar <activationCode|licenseFile> [--license_server_url <url>] [--project_root <dir>] [--config_dir <dir>]";

    // ================================================================
    // Main
    // ================================================================

    /**
     * Package-private no-arg constructor used by tests that drive the bootstrap and initialize methods
     * (e.g. {@link #initializeBootstrap(Path)}) without going through {@code main}. Such tests do NOT use
     * the {@code m_licenseProvider} field or the full {@link #start(Path, Path)} lifecycle.
     */
    McpServer()
    {
    }

    /**
     * Sets up licensing and records every problem in result instead of throwing; main checks
     * result.isFailure() and exits, so the caller must not use the instance when result holds
     * errors.
     */
    private McpServer(String activationCodeOrLicenseFile, String licenseServerUrl, OperationResult result)
    {
        // Initialize server-side licensing.
        m_licenseProvider = new LicenseProvider(licenseServerUrl, new JdkHttpClient(null), PRODUCT_NAME, result);
        // Provider construction may already have failed (for example, the HTTP client setup); then
        // neither a fetch nor a file install is tried.
        if (result.isSuccess())
        {
            // No exception occurred, so the service instance can be used.
            // Check whether an activation code or a license file has been passed.
            if (m_licenseProvider.validateActivationCodeFormat(activationCodeOrLicenseFile))
            { // An activation code: Check whether a local valid license exists, then check for activation code.
                // The credential has the activation-code format, so a license stored locally from
                // an earlier run may already cover it.
                File licenseFile = m_licenseProvider.getLicenseFile();
                if (licenseFile.canRead())
                { // A local license file exists: Check whether it is valid.
                    // The local activation writes into its own result, so a stale or invalid local
                    // license cannot by itself fail startup; its messages are merged into result
                    // only when its activation code matches the passed one.
                    OperationResult localActivationResult = new OperationResult("Initialize local license");
                    m_licenseProvider.activateLicenseOnStartup(false, localActivationResult);
                    String localActivationCode = m_licenseProvider.getLicenseProperty("ActivationCode");
                    // A local license for a different code is ignored, and the passed code is
                    // fetched from the license server, which then decides success.
                    if (!activationCodeOrLicenseFile.equals(localActivationCode))
                    { // The local valid license is not belonging to the passed activation code: Fetch the provided one.
                        m_licenseProvider.fetchLicense(activationCodeOrLicenseFile, result);
                    }
                    else
                    { // The passed activation code is already locally available and valid: Skip fetching.
                        result.addMessagesFrom(localActivationResult);
                    }
                }
                else
                { // No local license file: Check for the given activation code.
                    m_licenseProvider.fetchLicense(activationCodeOrLicenseFile, result);
                }
            }
            else
            { // No activation code: Check for a local license file.
                // Anything not shaped like an activation code is taken as a path to a license
                // file, relative paths resolving against the working directory.
                File licenseFile = new File(activationCodeOrLicenseFile);
                if (licenseFile.canRead())
                { // Local license file: Try to install.
                    m_licenseProvider.installFileBasedLicense(licenseFile, result);
                }
                else
                { // Neither activation code nor license file: Inform the caller.
                    // This error makes result a failure, so main prints it and exits with status
                    // 1.
                    result.addError("License file '" + activationCodeOrLicenseFile + "' cannot be read");
                }
            }
        }
    }

    /** A successfully parsed launch command line. */
    record LaunchArgs(String credential, String licenseServerUrl, Path root, Path configDir)
    {
    }

    /**
     * Launch order: parse arguments, set up licensing, then start, which blocks in the read loop
     * until stdin reaches end of stream.
     */
    public static void main(String[] args)
    {
        LaunchArgs parsed;
        try
        {
            parsed = parseArgs(args);
        }
        catch(IllegalArgumentException e)
        {
            // fail exits the JVM, but the return is still needed so the compiler sees parsed as
            // definitely assigned on the lines below.
            fail(e.getMessage());
            return;
        }
        String activationCodeOrLicenseFile = parsed.credential();
        OperationResult result = new OperationResult("License Initialization");
        McpServer server = new McpServer(activationCodeOrLicenseFile, parsed.licenseServerUrl(), result);
        if (result.isFailure())
        {
            // Only the first recorded error is printed, even when licensing collected several.
            fail("Failed to initialize license provider: " + result.getErrors().getFirst());
            return;
        }
        server.start(parsed.root(), parsed.configDir());
    }

    /**
     * Parses the command line. Options are accepted as {@code --name value} and {@code --name=value}.
     * An unknown option, a missing value, or a second positional argument is an error.
     */
    static LaunchArgs parseArgs(String[] args)
    {
        // The first non-option argument becomes the credential, options may appear before or after
        // it, and a second non-option argument is rejected.
        String credential = null;
        // Default license server address, used when --license_server_url is not given.
        String licenseServerUrl = "https://licensing.example";
        String projectRootArg = null;
        String configDirArg = null;

        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg.startsWith("--"))
            {
                String name;
                String value;
                // The split is at the first '=', so the value may itself contain '='; e.g.
                // "--config_dir=a=b" gives name "config_dir" and value "a=b".
                int eq = arg.indexOf('=');
                if (eq >= 0)
                {
                    name = arg.substring(2, eq);
                    value = arg.substring(eq + 1);
                }
                else
                {
                    name = arg.substring(2);
                    // A value-taking option as the last argument has nothing to consume, e.g.
                    // ["CODE", "--project_root"] fails here.
                    if (i + 1 >= args.length)
                    {
                        throw new IllegalArgumentException("--" + name + " requires a value.");
                    }
                    // The next argument is consumed as the value whatever it looks like, so
                    // "--project_root --config_dir" makes "--config_dir" the project root.
                    value = args[++i];
                }
                switch(name)
                {
                    case "license_server_url" -> licenseServerUrl = value;
                    case "project_root" -> projectRootArg = value;
                    case "config_dir" -> configDirArg = value;
                    // Option names are matched exactly, so a typo or an empty name from "--=x"
                    // ends up here and the error includes the usage text.
                    default ->
                    throw new IllegalArgumentException("Unknown option --" + name + ".\n" + USAGE);
                }
            }
            else if (credential == null)
            {
                credential = arg;
            }
            else
            {
                throw new IllegalArgumentException("Unexpected argument '" + arg
                        + "'. The license server URL and project root are now named options." + "\n" + USAGE);
            }
        }
        // Example: ["CODE", "--project_root", "p", "--config_dir=cfg"] yields credential "CODE",
        // the default server URL, root <cwd>/p, and config dir <cwd>/p/cfg.
        if (credential == null)
        {
            throw new IllegalArgumentException("The activation code or license file is required." + "\n" + USAGE);
        }

        // Without --project_root the working directory is analyzed; a relative root is made
        // absolute against the working directory.
        Path root = (projectRootArg == null ? Path.of(".") : Path.of(projectRootArg)).toAbsolutePath();
        return new LaunchArgs(credential, licenseServerUrl, root, resolveConfigDir(root, configDirArg));
    }

    /**
     * Reports a launch error on stderr and ends the process with status 1, keeping stdout free of
     * anything but protocol messages.
     */
    private static void fail(String message)
    {
        System.err.println(message);
        System.exit(1);
    }

    /**
     * Resolves the {@code --config_dir} value against the project root, or defaults to the root. The
     * result must stay inside the project root: the path is user input and {@code ..} segments (or an
     * absolute path) must not steer the config reader anywhere outside the project.
     */
    static Path resolveConfigDir(Path root, String configDirArg)
    {
        // Both sides are normalized so the containment check below compares resolved name segments
        // rather than raw strings with "." or ".." in them.
        Path absRoot = root.toAbsolutePath().normalize();
        if (configDirArg == null || configDirArg.isBlank())
        {
            return absRoot;
        }
        // resolve returns an absolute argument as it is, so "/etc" ends up outside the root and is
        // rejected just like "../other".
        Path configDir = absRoot.resolve(configDirArg).normalize();
        // Path.startsWith matches whole name elements: with root /p, "sub/../cfg" gives /p/cfg and
        // passes, "../q" gives /q and fails, and /p2 would not count as under /p.
        if (!configDir.startsWith(absRoot))
        {
            throw new IllegalArgumentException("--config_dir must be a subdirectory of the project root: "
                    + configDirArg + " resolves to " + configDir + ", which is outside " + absRoot);
        }
        return configDir;
    }

    // ================================================================
    // Instance methods
    // ================================================================

    private static void collectArtifactNames(Artifact artifact, List<String> out)
    {
        // Depth-first pre-order, so each parent's name comes before those of its nested artifacts
        // in the list handed to listArtifacts.
        out.add(artifact.getName());
        for (Artifact child : artifact.getChildren(Artifact.class))
        {
            collectArtifactNames(child, out);
        }
    }

    /**
     * Resolves a dotted artifact path one segment at a time: "a.b.c" finds top-level "a" by short
     * name, then child "b", then "c"; returns null as soon as any segment is missing.
     */
    private static Artifact findArtifact(ArchitectureFile arcFile, String[] parts)
    {
        Artifact current = arcFile.getChildren(Artifact.class).stream()
                .filter(a -> a.getShortName().equals(parts[0])).findFirst().orElse(null);
        for (int i = 1; i < parts.length && current != null; i++)
        {
            current = current.getChildArtifact(parts[i]);
        }
        return current;
    }

    private static PerFileArtifactDescription buildArtifactDescription(ArchitectureFile arcFile,
            Artifact artifact, String artifactName)
    {
        // The parent is everything before the last dot, e.g. "core.api.impl" gives "core.api"; a
        // top-level name has no dot and gets null.
        String parent = artifactName.contains(".") ? artifactName.substring(0, artifactName.lastIndexOf('.')) : null;

        // Modifier names are lowercased and sorted, so the description lists them in the same
        // order each time whatever order the set gives.
        List<String> modifiers = artifact.getStereotypesAsSet().stream()
                .map(st -> st.name().toLowerCase()).sorted().collect(Collectors.toList());

        // Filters are reported by their original pattern text as written in the .arc file rather
        // than in compiled form.
        List<String> includes = artifact.getIncludeFilters().stream()
                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList());
        List<String> excludes = artifact.getExcludeFilters().stream()
                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList());

        List<InterfaceDescription> interfaces = artifact.getInterfaces().stream().map(
                iface -> new InterfaceDescription(iface.getShortName(),
                        iface.getIncludeFilters().stream()
                                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList()),
                        iface.getExcludeFilters().stream()
                                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList()))).collect(Collectors.toList());

        // Each connected interface is named as its owning artifact's full name plus "." plus the
        // interface's short name, the form the DSL uses to refer to it.
        List<ConnectorDescription> connectors = artifact.getConnectors().stream()
                .map(conn -> new ConnectorDescription(conn.getShortName(),
                        conn.getIncludeFilters().stream()
                                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList()),
                        conn.getExcludeFilters().stream()
                                .map(IAssignableFilter::getOriginalPattern).collect(Collectors.toList()),
                        conn.getConnectedInterfaces().stream()
                                .map(iface -> iface.getParent(Artifact.class).getName()
                                        + "." + iface.getShortName())
                                .collect(Collectors.toList())))
                .collect(Collectors.toList());

        // Nested names are built from the name the caller passed, so they use the same dotted
        // spelling as the requested artifact.
        List<String> nested = artifact.getChildren(Artifact.class).stream()
                .map(child -> artifactName + "." + child.getShortName()).collect(Collectors.toList());

        return new PerFileArtifactDescription(arcFile.getIdentifyingPath(), parent,
                modifiers, includes, excludes, interfaces, connectors, nested);
    }

    /**
     * Returns the content's MD5 hex string, "" for an empty file, or null when the file cannot be
     * read; areArcRulesStale compares these values with each other.
     */
    private static String fingerprintOf(Path arcFile)
    {
        try
        {
            String content = Files.readString(arcFile);
            // An empty file gets "" instead of a hash; since "" equals "", a file that stays empty
            // keeps matching.
            return content.isEmpty() ? "" : HashSupport.MD5.getHexString(content);
        }
        catch(IOException e)
        {
            // Unreadable right now: an unknown fingerprint. Downstream comparisons then mark the file
            // stale, which is honest — we cannot vouch for a file we cannot read.
            System.err.println("[WARN] Could not fingerprint '" + arcFile + "': " + e.getMessage());
            // null cannot equal any recorded fingerprint, so areArcRulesStale reports stale for
            // this file.
            return null;
        }
    }

    /**
     * Removes a stale {@code .violations/} export directory. Violations are now computed in-process
     * ({@link #listViolations()}); nothing reads these files any more.
     * Best-effort only: a failure here must never prevent startup.
     */
    private static void deleteViolationsDirectory(Path projectRoot)
    {
        // Called from initialize, so it runs on each configured start against the project root
        // from the config.
        Path violations = projectRoot.resolve(".violations");
        if (!Files.isDirectory(violations))
        {
            return;
        }
        try (Stream<Path> paths = Files.walk(violations))
        {
            // Reverse order sorts every path after its children, so files and subdirectories are
            // deleted before the directory holding them; a non-empty directory cannot be deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> {
                try
                {
                    // A per-path failure is logged and the walk goes on, so one locked file does
                    // not stop the rest from being deleted.
                    Files.delete(p);
                }
                catch(IOException e)
                {
                    System.err.println("[WARN] Could not delete '" + p + "': " + e.getMessage());
                }
            });
            // Logged even when some deletions above failed; those failures have their own
            // warnings.
            System.err.println("[INFO] Removed stale '.violations/' export directory at " + violations
                    + " (violations are now computed by the server).");
        }
        catch(IOException e)
        {
            System.err.println("[WARN] Could not remove stale '.violations/' directory at " + violations
                    + ": " + e.getMessage());
        }
    }

    /** The client's {@code progressToken} from a request's {@code _meta}, or null when progress wasn't requested. */
    private static JsonNode progressToken(JsonNode params)
    {
        // dispatch supplies an empty object when params is missing, so get returns null and no
        // progress is reported; a token that is JSON null counts as absent too.
        JsonNode meta = params.get("_meta");
        return meta != null && meta.hasNonNull("progressToken") ? meta.get("progressToken") : null;
    }

    // ================================================================
    // stdio transport
    // ================================================================

    private void start(Path root, Path configDir)
    {
        // The config file is looked up in configDir, which defaults to the project root.
        if (!Files.isRegularFile(configDir.resolve("architecture-mcp.json")))
        {
            // No config yet (first run): start in bootstrap mode so the client can discover
            // generate_config, which creates it and initializes the server in place.
            initializeBootstrap(root, configDir);
            // In bootstrap mode runLoop is entered without a model; generate_config can later
            // initialize the server without a restart.
            runLoop();
            return;
        }
        try
        {
            // initialize runs before runLoop opens m_out, so the startup bootstrap scan always
            // gets the NOOP progress listener.
            initialize(root, configDir);
        }
        catch(ConfigException e)
        {
            // A broken config or failing .arc file stops the process before the read loop, so the
            // client sees the server exit rather than an error response.
            System.err.println("Failed to start: " + e.getMessage());
            System.exit(1);
            return;
        }
        runLoop();
    }

    /** Test/entry helper: bootstrap mode with config and project in the same directory. */
    void initializeBootstrap(Path root)
    {
        // Delegates with the config directory equal to the project root.
        initializeBootstrap(root, root);
    }

    /**
     * The no-config state: all tools are registered, but only those that work unconfigured can be
     * called until {@code generate_config} initializes the rest in place. The MCP loop stays alive.
     */
    void initializeBootstrap(Path root, Path configDir)
    {
        // Only the two directories and the tool registry are set up; m_config, m_modelManager and
        // m_projectRoot stay null and m_configured stays false.
        m_rootDirectory = root.toAbsolutePath().normalize();
        m_configDirectory = configDir.toAbsolutePath().normalize();
        // Every tool is registered so tools/list shows the full set; handleToolCall then rejects
        // those that need a configuration.
        registerTools();
        System.err.println("[INFO] No architecture-mcp.json found at " + m_configDirectory
                + " — starting in bootstrap mode. Call generate_config to create the configuration.");
        // Run in bootstrap mode only, because here a config file at the root would otherwise go
        // unnoticed.
        warnIfConfigDirLooksLikeATypo();
    }

    /**
     * Warns when {@code --config_dir} points away from the project root although a configuration
     * exists at the root.
     */
    private void warnIfConfigDirLooksLikeATypo()
    {
        // Silent when the two directories are the same or the root has no config file; only a
        // split setup with a config at the root is reported.
        if (m_configDirectory.equals(m_rootDirectory)
                || !Files.isRegularFile(m_rootDirectory.resolve("architecture-mcp.json")))
        {
            return;
        }
        System.err.println("[WARN] --config_dir points at " + m_configDirectory
                + (Files.isDirectory(m_configDirectory) ? "" : ", which does not exist")
                + ", but a architecture-mcp.json DOES exist at the project root "
                + m_rootDirectory + ". If you meant to use that one, drop --config_dir (or point it at the"
                + " directory holding it) and restart — otherwise generate_config will create a second,"
                + " independent configuration and the one at the root will be ignored.");
    }

    /**
     * Compiles one .arc file against the current project root, returning null when errorSink
     * reported errors; callers add only non-null results to m_projectRoot.
     */
    private ArchitectureFile compileArcFile(Path arcFile, IErrorSink errorSink)
    {
        // The file's identifying path is stored relative to the configured project root, so
        // results show it in project-relative form.
        Path relPath = m_config.projectRoot().relativize(arcFile);
        TFile tFile = new TFile(arcFile.toFile());
        ArchitectureFile architectureFile = new ArchitectureFile(m_projectRoot, tFile, relPath.toString());
        // Capture the content fingerprint so later edits of the file on disk are detectable.
        architectureFile.setContentFingerprint(fingerprintOf(arcFile));
        m_analyzer.compile(architectureFile, errorSink);
        // The sink decides failure: StdErrSink prints each diagnostic, while FailedArcFileSink
        // collects them for the reload_all result.
        if (errorSink.hasErrors())
        {
            // The half-built file is detached from the model so a failed compile leaves no trace
            // in the project root.
            architectureFile.remove();
            architectureFile = null;
        }
        else
        {
            // Marked as checked only after an error-free compile.
            architectureFile.checked(true);
        }
        return architectureFile;
    }

    /**
     * Whether any loaded .arc file's on-disk content has changed since it was last compiled.
     * The content fingerprint is captured at compile time (see {@link #compileArcFile}).
     */
    @Override
    public boolean areArcRulesStale()
    {
        // Each call re-reads and re-hashes every loaded .arc file; with no .arc files loaded the
        // answer is false.
        for (ArchitectureFile arc : m_projectRoot.getChildren(ArchitectureFile.class))
        {
            String compiled = arc.getContentFingerprint();
            // The path is taken from the loaded file itself, so a file dropped from the config but
            // still loaded is checked as well.
            String onDisk = fingerprintOf(Path.of(arc.getAbsolutePath()));
            // Stale when we cannot tell that the recorded fingerprint still matches what is on disk:
            // different hashes, or either side unknown (fingerprint not captured, or the file became
            // unreadable).
            if (compiled == null || onDisk == null || !compiled.equals(onDisk))
            {
                return true;
            }
        }
        return false;
    }

    /** Test/entry helper: config and project in the same directory. */
    void initialize(Path root) throws ConfigException
    {
        initialize(root, root);
    }

    /** @param configDir directory holding {@code architecture-mcp.json}; equals {@code root} when not split. */
    void initialize(Path root, Path configDir) throws ConfigException
    {
        // The directories are set first; if reading the config throws, only these two fields have
        // changed.
        m_rootDirectory = root.toAbsolutePath().normalize();
        m_configDirectory = configDir.toAbsolutePath().normalize();
        // Throws ConfigException on a missing or invalid config before any model state is built.
        m_config = (new McpConfigReader()).read(root, configDir);
        m_projectRoot = new ProjectRoot(m_config.projectRoot());
        // Only the directory under the configured project root is deleted, and only here, once per
        // initialize.
        deleteViolationsDirectory(m_config.projectRoot());
        // The tolerance policy from the config's cycles block decides which cycles are reported as
        // tolerated rather than flagged.
        m_modelManager = new ModelManager(m_config.language(), m_config.projectRoot(), m_config.configDir(),
                m_config.projectConfig(), m_analyzer,
                CycleTolerancePolicy.from(m_config.cycles()));

        // Compile and add .arc files
        boolean hasErrors = false;
        // Every listed file is compiled even after a failure, so the errors of all files are
        // printed before startup is refused.
        for (Path arcPath : m_config.arcFiles())
        {
            StdErrSink errorSink = new StdErrSink();
            ArchitectureFile arcFile = compileArcFile(arcPath, errorSink);
            if (arcFile == null)
            {
                hasErrors = true;
            }
            else
            {
                m_projectRoot.addChild(arcFile);
            }
        }
        if (hasErrors)
        {
            // m_configured stays false, so when generate_config hits this the server remains in
            // bootstrap mode.
            throw new ConfigException("Please fix above errors before starting the server again");
        }

        // Bootstrap: parse the sources or reuse the persisted model. On a failed parse the source
        // index stays empty and the server starts anyway.
        ProjectIndex parsed = m_modelManager.bootstrap(m_projectRoot.getChildren(ArchitectureFile.class), progressListener());
        // null means the parse failed; m_projectIndex then keeps its previous value, which on
        // first start is an empty index.
        if (parsed != null)
        {
            m_projectIndex = parsed;
            System.err.println(m_modelManager.lastBootstrapWarmStart()
                    ? "[INFO] Warm start: reused the persisted model (sources unchanged), skipped the full scan."
                    : "[INFO] Cold start: parsed sources from scratch and cached the model for next time.");
        }
        else
        {
            System.err.println("[WARN] Initial source parse failed (syntax errors); source index is empty. "
                    + "Fix the reported errors and call rescan_sources.");
        }

        // Registered only after a usable model exists, then m_configured opens the gate in
        // handleToolCall.
        registerTools();
        m_configured = true;
        System.err.println("[INFO] Architecture MCP server " + ServerVersion.describe()
                + " ready. Loaded " + m_config.arcFiles().size() + " .arc file(s), "
                + m_projectIndex.getSourceFiles().size() + " source file(s).");
        // Run last because the drift list reflects the bootstrap that has just finished.
        reportBaselineDrift();
    }

    /**
     * Re-checks the saved baselines against the just-finished bootstrap and warns about any
     * that no longer match this configuration.
     */
    private void reportBaselineDrift()
    {
        // Drift is only reported on stderr here; the same list is also returned with rescan and
        // baseline results.
        List<BaselineDrift> drifted = m_modelManager.driftedBaselines();
        if (drifted.isEmpty())
        {
            return;
        }
        for (BaselineDrift drift : drifted)
        {
            // Active baselines get individual warnings first; inactive ones are summed up below.
            if (!drift.active())
            {
                continue;
            }
            // DRIFTED means the baseline is known not to match; the other status means the match
            // could not be checked.
            if (drift.status() == BaselineDrift.Status.DRIFTED)
            {
                System.err.println("[WARN] The active baseline '" + drift.name()
                        + "' no longer matches this configuration (" + drift.reason()
                        + "). It is not a usable reference point: the 'sinceSessionBaseline' half of every"
                        + " rescan diff will be withheld until you re-anchor with create_baseline (or"
                        + " switch_baseline to one that still matches).");
            }
            else
            {
                System.err.println("[WARN] The active baseline '" + drift.name()
                        + "' cannot be verified: " + drift.reason());
            }
        }
        // Only inactive baselines with status DRIFTED are listed for removal; inactive ones that
        // merely cannot be verified are not reported.
        List<String> stale = drifted.stream()
                .filter(d -> !d.active()
                        && d.status() == BaselineDrift.Status.DRIFTED)
                .map(BaselineDrift::name).toList();
        if (!stale.isEmpty())
        {
            System.err.println("[WARN] " + stale.size() + " saved baseline(s) no longer match this"
                    + " configuration and can never be used again: " + stale + ". Remove them with"
                    + " remove_baseline {\"drifted\": true}.");
        }
    }

    private void registerTools()
    {
        // Every tool except the last three gets this instance as its IToolService; those three are
        // built without a service.
        m_toolRegistry.register(new GenerateConfigTool(this));
        m_toolRegistry.register(new CheckProposedDependencyTool(this));
        m_toolRegistry.register(new RescanSourcesTool(this));
        m_toolRegistry.register(new DescribeArtifactTool(this));
        m_toolRegistry.register(new ListArtifactComponentsTool(this));
        m_toolRegistry.register(new LocateFqnTool(this));
        m_toolRegistry.register(new ListArtifactsTool(this));
        m_toolRegistry.register(new LocateComponentTool(this));
        m_toolRegistry.register(new ReloadArchitectureTool(this));
        m_toolRegistry.register(new ListReachableComponentsTool(this));
        m_toolRegistry.register(new ListViolationsTool(this));
        m_toolRegistry.register(new ListCyclesTool(this));
        m_toolRegistry.register(new ListBaselinesTool(this));
        m_toolRegistry.register(new CreateBaselineTool(this));
        m_toolRegistry.register(new SwitchBaselineTool(this));
        m_toolRegistry.register(new RemoveBaselineTool(this));
        m_toolRegistry.register(new QueryDependenciesTool(this));
        m_toolRegistry.register(new TraceDependencyTool(this));
        m_toolRegistry.register(new AnalyzeCycleTool(this));
        m_toolRegistry.register(new SuggestRelocationsTool(this));
        m_toolRegistry.register(new ExplainArchitectureDslTool());
        m_toolRegistry.register(new ServerVersionTool());
        m_toolRegistry.register(new ReleaseNotesTool());
    }

    // ================================================================
    // IToolService — called by tools, not by external callers
    // ================================================================

    @Override
    public GenerateConfigResult generateConfig(GenerateOptions options) throws ConfigException
    {
        GenerateConfigResult result;
        // A pom.xml is checked first, so a directory with both Maven and Gradle build files is
        // configured from Maven.
        if (Files.isRegularFile(m_rootDirectory.resolve("pom.xml")))
        {
            var generated = new MavenConfigGenerator().generate(m_rootDirectory, m_configDirectory, progressListener(), options);
            // The zeros and null stand for the source count, .arc count and first scan, which are
            // not known until after initialize; the final result below fills them in.
            result = new GenerateConfigResult(generated.configFile().toString(),
                    generated.moduleNames(), generated.addedModules(), generated.removedModules(),
                    generated.moduleIncludes(), generated.moduleExcludes(), 0, generated.warnings(), 0, null);
        }
        else if (GradleConfigGenerator.isGradleProject(m_rootDirectory))
        {
            var generated = new GradleConfigGenerator().generate(m_rootDirectory, m_configDirectory, progressListener(), options);
            result = new GenerateConfigResult(generated.configFile().toString(),
                    generated.moduleNames(), generated.addedModules(), generated.removedModules(),
                    generated.moduleIncludes(), generated.moduleExcludes(), 0, generated.warnings(), 0, null);
        }
        else
        {
            // With no recognized build files nothing is written and the server stays unconfigured.
            throw new ConfigException("No supported build files found at " + m_rootDirectory
                    + " — generate_config supports Maven (pom.xml) and Gradle (build.gradle[.kts]). Author "
                    + "architecture-mcp.json by hand instead.");
        }
        // Reads the file the generator just wrote, compiles its .arc files, bootstraps the sources
        // and sets m_configured, moving the server out of bootstrap mode.
        initialize(m_rootDirectory, m_configDirectory); // reads the config just written; completes the in-place bootstrap
        // Full parse now, so the caller receives the complete first scan in this response instead of a
        // separate rescan_sources round trip.
        RescanSourcesResult rescan = rescanSources(false);
        // The source and .arc file counts reflect the server's state after initialize().
        return new GenerateConfigResult(result.configFile(), result.modules(), result.addedModules(),
                result.removedModules(), result.moduleIncludes(), result.moduleExcludes(),
                m_projectIndex.getSourceFiles().size(), result.warnings(),
                m_config.arcFiles().size(), rescan);
    }

    /**
     * Pairs the index's component with its architecture filter name; the assert is checked only
     * when the JVM runs with assertions enabled.
     */
    private ResolvedEndpointWithAssignable resolve(String componentId)
    {
        IAssignableToArtifact endpoint = m_projectIndex.getComponentByFilterName(componentId);
        assert (endpoint != null);
        return new ResolvedEndpointWithAssignable(new ResolvedEndpoint(endpoint.getArchitectureFilterName()), endpoint);
    }

    @Override
    public DependencyCheckResult checkProposedDependency(String from, String to)
    {
        assert (from != null);
        assert (to != null);
        ResolvedEndpointWithAssignable resolvedFrom = resolve(from);
        // Only dependencies leaving internal code are evaluated; a proposed edge out of a library
        // type is rejected as bad input.
        if (!resolvedFrom.endpoint().isInternal())
        {
            throw new IllegalArgumentException("'from' must be internal: " + from + ". Outgoing dependencies are never checked for external elements");
        }
        return m_analyzer.checkProposedDependency(resolvedFrom, resolve(to));
    }

    @Override
    public RescanSourcesResult rescanSources()
    {
        // Staleness is checked before the refresh, and the rules are not recompiled, so any change
        // in violations comes from the sources alone.
        return rescanSources(areArcRulesStale());
    }

    /** Shared by rescan_sources (stale signal computed locally), reload_all and generate_config (rules just compiled). */
    private RescanSourcesResult rescanSources(boolean arcRulesStale)
    {
        // refresh returns null when the sources have syntax errors; otherwise a new index and a
        // new snapshot are produced.
        ProjectIndex parsed = m_modelManager.refresh(m_projectRoot.getChildren(ArchitectureFile.class), progressListener());
        if (parsed == null)
        {
            // Parse failed (syntax errors): the last good index stays in place and the structured
            // syntax errors are reported to the agent.
            Model live = m_modelManager.currentModel();
            // The live model can be null, in which case the failure result carries no syntax
            // errors at all.
            List<Model.SyntaxError> syntaxErrors = live == null ? List.of() : live.syntaxErrors();
            // Failure shape: the failed flag set, the source count of the index still in use, no
            // ambiguous components or duplicate FQNs, and a null diff.
            return new RescanSourcesResult(modulesIndexed(), m_projectIndex.getSourceFiles().size(),
                    true, syntaxErrors, List.of(), List.of(),
                    m_modelManager.configWarnings(), m_analyzer.architectureWarnings(),
                    m_modelManager.driftedBaselines(), null, arcRulesStale);
        }
        // The index is swapped only after a successful parse, so a broken edit never empties the
        // answers other tools give.
        m_projectIndex = parsed;
        // The snapshot of this refresh supplies the ambiguous components and duplicate FQNs in the
        // result.
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        return new RescanSourcesResult(modulesIndexed(), m_projectIndex.getSourceFiles().size(),
                false, List.of(),
                snapshot.model().ambiguousComponents(), snapshot.duplicateFqns(),
                m_modelManager.configWarnings(), m_analyzer.architectureWarnings(),
                m_modelManager.driftedBaselines(), m_modelManager.lastRescanDiff(), arcRulesStale);
    }

    private int modulesIndexed()
    {
        // Counts distinct modules over the indexed source files, e.g. three files in modules a, a
        // and b give 2.
        return (int) m_projectIndex.getSourceFiles().stream().map(InternalSourceFile::getModule).distinct().count();
    }

    /** Violations of the last successful refresh. */
    List<Violation> currentViolations()
    {
        // Before the first successful refresh there is no snapshot and the answer is an empty list
        // rather than an error.
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        return snapshot == null ? List.of() : snapshot.violations();
    }

    /** Cycles of the last successful refresh. */
    CyclesAssessment currentCycles()
    {
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        // Before any successful refresh this is an assessment with no component and no package
        // cycles.
        return snapshot == null ? new CyclesAssessment(List.of(), List.of()) : snapshot.cycles();
    }

    /** Model of the last successful refresh, or null before the first one. */
    Model currentSourceModel()
    {
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        return snapshot == null ? null : snapshot.model();
    }

    @Override
    public DescribeArtifactResult describeArtifact(String artifactName)
    {
        // The dot is escaped because split takes a regular expression; "core.api" gives ["core",
        // "api"].
        String[] parts = artifactName.split("\\.");
        List<PerFileArtifactDescription> perFile = new ArrayList<>();
        for (ArchitectureFile arcFile : m_projectRoot.getChildren(ArchitectureFile.class))
        {
            Artifact found = findArtifact(arcFile, parts);
            if (found != null)
            {
                perFile.add(buildArtifactDescription(arcFile, found, artifactName));
            }
        }
        // Found in no file is an error; found in several files gives one description per file, in
        // project-root child order.
        if (perFile.isEmpty())
        {
            throw new IllegalArgumentException("Artifact not found: " + artifactName);
        }
        return new DescribeArtifactResult(artifactName, perFile);
    }

    @Override
    public FqnLocationResult locateFqn(DependencyEndpoint endpoint)
    {
        IAssignableToArtifact assignable;
        boolean isKnownInternal;
        // A component that does not exist yet gets a synthetic filter name so the rules can say
        // where it would land, e.g. module "app" with FQN "com.x.Foo" gives "app/com/x/Foo".
        if (endpoint.isNew())
        {
            // Construct a synthetic InternalSourceFile for "new" components not in the source index
            String filterName = endpoint.module() + "/" + endpoint.fqn().replace('.', '/');
            assignable = new InternalSourceFile(filterName);
            isKnownInternal = false;
        }
        else
        {
            // A FQN that is neither new nor in the index is treated as an external type.
            IAssignableToArtifact sf = m_projectIndex.getComponentByFqn(endpoint.fqn());
            if (sf != null)
            {
                assignable = sf;
                isKnownInternal = true;
            }
            else
            {
                assignable = new ExternalSourceFile(endpoint.fqn());
                isKnownInternal = false;
            }
        }
        // Every loaded .arc file contributes one entry, assigned or not, so the caller can see
        // per-file disagreement.
        List<PerFileComponentLocation> locations = getPerFileFqnLocations(assignable, isKnownInternal);
        return new FqnLocationResult(endpoint.fqn(), assignable.getArchitectureFilterName(), locations);
    }

    private List<PerFileComponentLocation> getPerFileFqnLocations(IAssignableToArtifact assignable, boolean isKnownInternal)
    {
        List<PerFileComponentLocation> locations = new ArrayList<>();
        for (ArchitectureFile arcFile : m_projectRoot.getChildren(ArchitectureFile.class))
        {
            Artifact artifact = m_analyzer.locateFqn(arcFile, assignable);
            if (artifact != null)
            {
                PerFileArtifactDescription desc = buildArtifactDescription(arcFile, artifact, artifact.getName());
                locations.add(new PerFileComponentLocation(arcFile.getIdentifyingPath(),
                        ComponentLocationStatus.ASSIGNED, artifact.getName(), desc));
            }
            else
            {
                // The two unassigned statuses separate an existing internal component that no
                // artifact covers from a synthetic or external one.
                ComponentLocationStatus status = isKnownInternal
                        ? ComponentLocationStatus.UNASSIGNED_KNOWN
                        : ComponentLocationStatus.UNASSIGNED_UNKNOWN;
                locations.add(new PerFileComponentLocation(arcFile.getIdentifyingPath(), status, null, null));
            }
        }
        return locations;
    }

    @Override
    public ComponentLocationResult locateComponent(String componentId)
    {
        IAssignableToArtifact assignable = m_projectIndex.getComponentByFilterName(componentId);
        assert (assignable != null);
        // A component from the index counts as known internal unless it is marked new.
        boolean isKnownInternal = !assignable.isNew();
        List<PerFileComponentLocation> locations = getPerFileFqnLocations(assignable, isKnownInternal);
        return new ComponentLocationResult(componentId, locations);
    }

    private static boolean isSamePath(String left, String right)
    {
        // A missing path never matches, so an old copy with no absolute path cannot survive a
        // failed reload.
        if (left == null || right == null)
        {
            return false;
        }
        String a = FileUtility.convertPathToUniversalForm(left);
        String b = FileUtility.convertPathToUniversalForm(right);
        // Separators are unified first, then case is ignored only on case-insensitive file
        // systems, so "A\\x.arc" and "a/x.arc" match there.
        return Platform.isOperatingSystemCaseSensitive() ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    @Override
    public ReloadAllResult reloadAll() throws ConfigException
    {
        // Re-read the config. A broken config throws ConfigException and leaves the current setup intact.
        ValidatedConfig config = (new McpConfigReader()).read(m_projectRoot.getRootPath(), m_configDirectory);
        // A changed `project` block makes reconfigure() rebuild the parser before the rescan below.
        try
        {
            // true means the project block changed and the parser was rebuilt, so the rescan below
            // starts from scratch; the invalid-setup exception is wrapped as ConfigException.
            if (m_modelManager.reconfigure(config.projectConfig()))
            {
                System.err.println("[INFO] Project setup changed; rebuilt the parser and re-scanning from scratch.");
            }
        }
        catch(IllegalArgumentException e)
        {
            throw new ConfigException("invalid 'project' configuration: " + e.getMessage(), e);
        }
        // The new config is committed only after the project setup was accepted; a failure above
        // leaves the old config active.
        m_config = config;
        m_modelManager.setTolerancePolicy(CycleTolerancePolicy.from(m_config.cycles()));

        // Recompile the .arc files; a per-file failure is collected, not fatal.
        List<ArchitectureFile> toBeRemoved = m_projectRoot.getChildren(ArchitectureFile.class);
        List<ReloadAllResult.ReloadedArcFile> reloaded = new ArrayList<>();
        List<ReloadAllResult.FailedArcFile> failed = new ArrayList<>();
        for (Path arcPath : m_config.arcFiles())
        {
            FailedArcFileSink errorSink = new FailedArcFileSink(arcPath.toString());
            ArchitectureFile arcFile = compileArcFile(arcPath, errorSink);
            if (arcFile != null)
            {
                reloaded.add(new ReloadAllResult.ReloadedArcFile(arcPath.toString()));
                // New copies sit next to the old ones until the removal step below, so a file
                // listed twice or failing later does not lose rules too early.
                m_projectRoot.addChild(arcFile);
            }
            else
            {
                // A failed file keeps its previously loaded copy: it is not removed.
                ArchitectureFile survivor = toBeRemoved.stream()
                        .filter(a -> isSamePath(a.getAbsolutePath(), arcPath.toString()))
                        .findFirst().orElse(null);
                if (survivor != null)
                {
                    toBeRemoved.remove(survivor);
                }
                // The failed file's collected diagnostics are returned to the caller rather than
                // printed.
                failed.add(errorSink.getFailedArcFile());
            }
        }

        // Remove the superseded file copies from the ProjectRoot.
        toBeRemoved.forEach(NamedElement::remove);

        // Always rescan, even if every .arc file failed: the rescan recomputes violations from the
        // rules that are now loaded and reports the delta in diff.
        RescanSourcesResult rescan = rescanSources(false);
        return new ReloadAllResult(reloaded, failed, rescan);
    }

    @Override
    public List<ArtifactAssignmentPerFile> listArtifactComponents(String artifactFqn)
    {
        List<ArtifactAssignmentPerFile> result = m_analyzer.listArtifactComponents(artifactFqn);
        // An empty list means no loaded .arc file defines the artifact, which is reported as bad
        // input.
        if (result.isEmpty())
        {
            throw new IllegalArgumentException("Artifact not found: " + artifactFqn);
        }
        return result;
    }

    @Override
    public ListArtifactsResult listArtifacts()
    {
        List<PerFileArtifactList> perFile = new ArrayList<>();
        // Every .arc file gets an entry, one with no artifacts yielding an empty name list.
        for (ArchitectureFile arcFile : m_projectRoot.getChildren(ArchitectureFile.class))
        {
            List<String> names = new ArrayList<>();
            for (Artifact root : arcFile.getChildren(Artifact.class))
            {
                collectArtifactNames(root, names);
            }
            perFile.add(new PerFileArtifactList(arcFile.getIdentifyingPath(), names));
        }
        return new ListArtifactsResult(perFile);
    }

    @Override
    public ListReachableComponentsResult listReachableComponents(String componentId)
    {
        IAssignableToArtifact assignable = m_projectIndex.getComponentByFilterName(componentId);
        // Rule-space reachability is defined only for internal components.
        if (assignable.isExternal())
        {
            throw new IllegalArgumentException("list_reachable_components does not work for external elements");
        }
        List<PerFileReachable> perFileReachables = new ArrayList<>();
        Map<ArchitectureFile, Assignment> assignments = new HashMap<>();
        for (ArchitectureFile arcFile : m_projectRoot.getChildren(ArchitectureFile.class))
        {
            Assignment assignment = m_analyzer.getAssignment(arcFile, assignable);
            PerFileReachable pfr;
            // Files that do not assign the component are reported as UNASSIGNED and take no part
            // in the intersection below.
            if (assignment == null)
            {
                pfr = new PerFileReachable(arcFile.getIdentifyingPath(), ReachableStatus.UNASSIGNED, null, null);
            }
            else
            {
                pfr = new PerFileReachable(arcFile.getIdentifyingPath(), ReachableStatus.ASSIGNED,
                        assignment.artifact().getName(),
                        assignment.connectors().stream().map(ArchitectureElement::getShortName).collect(Collectors.toList()));
                // The assignment is kept so its reachable set can be intersected once all files
                // are classified.
                assignments.put(arcFile, assignment);
            }
            perFileReachables.add(pfr);
        }
        // Intersection over all files in which the component is assigned.
        List<String> reachableComponents = new ArrayList<>();
        boolean first = true;
        // The first assigned file seeds the list and each further file keeps only common entries,
        // e.g. {A,B,C} and {B,C,D} give [B,C]; with no assigned file the list stays empty. HashMap
        // order decides which file seeds it, so entry order is not fixed.
        for (Map.Entry<ArchitectureFile, Assignment> entry : assignments.entrySet())
        {
            Assignment assignment = entry.getValue();
            ArchitectureFile arcFile = entry.getKey();
            Collection<String> reachable = m_analyzer.getReachableElements(arcFile, assignment);
            assert (reachable != null && !reachable.isEmpty());
            if (first)
            {
                reachableComponents.addAll(reachable);
                first = false;
            }
            else
            {
                reachableComponents.retainAll(reachable);
            }
        }
        return new ListReachableComponentsResult(componentId, perFileReachables, reachableComponents);
    }

    @Override
    public List<Violation> listViolations()
    {
        return currentViolations();
    }

    @Override
    public CyclesAssessment listCycles()
    {
        return currentCycles();
    }

    @Override
    public BaselinesResult listBaselines()
    {
        return baselinesResult();
    }

    @Override
    public BaselinesResult createBaseline(String name)
    {
        // The baseline is taken by the model manager; the response lists all baselines afterwards.
        m_modelManager.createNamedBaseline(name);
        return baselinesResult();
    }

    @Override
    public BaselinesResult switchBaseline(String name)
    {
        m_modelManager.switchSessionBaseline(name);
        return baselinesResult();
    }

    @Override
    public BaselinesResult removeBaseline(String name)
    {
        m_modelManager.removeNamedBaseline(name);
        return baselinesResult();
    }

    @Override
    public RemovedBaselinesResult removeDriftedBaselines()
    {
        // Drifted baselines that are active are reported as skipped.
        List<BaselineDrift> before = m_modelManager.driftedBaselines();
        List<String> removed = m_modelManager.removeDriftedBaselines();
        List<RemovedBaselinesResult.Skipped> skipped = before.stream()
                .filter(BaselineDrift::active)
                .map(d -> new RemovedBaselinesResult.Skipped(d.name(),
                        "it is the active session baseline and cannot be removed while it is. Switch to a valid"
                                + " baseline (switch_baseline) or capture a fresh one (create_baseline), then remove it."))
                .toList();
        return new RemovedBaselinesResult(removed, skipped, baselinesResult());
    }

    @Override
    public QueryDependenciesResult queryDependencies(String component,
            DependencyDirection direction, boolean transitive,
            Set<String> kinds, boolean includeExternal, int maxResults)
    {
        // Dependency questions need the model of a successful refresh; the IllegalStateException
        // reaches the client as a tool error.
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        if (snapshot == null)
        {
            throw new IllegalStateException("No successful scan yet; run rescan_sources first.");
        }
        // A fresh query object is built on the snapshot's model for each call, so answers reflect
        // the last successful refresh and nothing later.
        return new DependencyQuery(snapshot.model())
                .query(component, direction, transitive, kinds, includeExternal, maxResults);
    }

    @Override
    public TraceDependencyResult traceDependency(String from, String to,
            Set<String> kinds, int maxDepth)
    {
        ProjectSnapshot snapshot = m_modelManager.lastRefreshBaseline();
        if (snapshot == null)
        {
            throw new IllegalStateException("No successful scan yet; run rescan_sources first.");
        }
        return new DependencyQuery(snapshot.model())
                .trace(from, to, kinds, maxDepth);
    }

    @Override
    public AnalyzeCycleResult analyzeCycle(String node, String granularity)
    {
        // Works from the last successful refresh; before one, both inputs are empty.
        return new CycleBreakPlanner(currentCycles(), currentViolations())
                .plan(node, granularity);
    }

    @Override
    public RelocationAdviceResult suggestRelocations(int maxRelocations)
    {
        Model model = currentSourceModel();
        // Returns an empty advice instead of an error so the tool can be called before the first
        // scan.
        if (model == null)
        {
            // Not yet indexed — an empty answer rather than an error, so the tool is safe to call early.
            return new RelocationAdviceResult(0L, 0L, true, true, 0,
                    List.of(), List.of());
        }
        // Tolerated package cycles are handed to the planner as excused.
        List<List<String>> excused = new ArrayList<>();
        // Tolerated package cycles are passed by their node lists as excused.
        for (AssessedCycle assessed : currentCycles().packageCycles())
        {
            if (assessed.tolerated())
            {
                excused.add(assessed.cycle().nodes());
            }
        }
        return new RelocationPlanner(model,
                (from, to) -> checkProposedDependency(from, to).legal(),
                excused).advise(maxRelocations);
    }

    private BaselinesResult baselinesResult()
    {
        // The active name may be null, in which case no entry is marked active.
        String active = m_modelManager.sessionBaselineName();
        List<BaselinesResult.Entry> entries = m_modelManager.listBaselineNames().stream()
                .map(name -> new BaselinesResult.Entry(name, name.equals(active))).toList();
        return new BaselinesResult(active, entries, m_modelManager.driftedBaselines());
    }

    // ================================================================
    // I/O loop
    // ================================================================

    private void runLoop()
    {
        // Requests are read as UTF-8, one JSON message per line, as the stdio transport expects.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Output is not auto-flushed; each response and each progress line is flushed explicitly
        // so the client gets it at once.
        m_out = new PrintWriter(System.out, false, StandardCharsets.UTF_8);

        try
        {
            String line;
            // The loop ends at end of stream, which is how a client shuts the server down.
            while ((line = in.readLine()) != null)
            {
                // Surrounding whitespace is stripped and blank lines are skipped, so stray
                // newlines do not produce parse errors.
                line = line.strip();
                if (line.isEmpty())
                {
                    continue;
                }
                // null means a notification or ignored message that gets no reply.
                String response = dispatch(line);
                if (response != null)
                {
                    m_out.println(response);
                    m_out.flush();
                }
            }
        }
        catch(IOException e)
        {
            System.err.println("[ERROR] Fatal read error: " + e.getMessage());
        }
    }

    String dispatch(String requestLine)
    {
        // Declared outside the try so an error after the id was read still goes back with that id;
        // a line that fails to parse is answered with a null id.
        JsonNode id = null;
        try
        {
            JsonNode request = m_json.readTree(requestLine);
            id = request.get("id");
            // A missing method becomes "", which falls to the default branch.
            String method = request.has("method") ? request.get("method").asText() : "";
            JsonNode params = request.has("params") ? request.get("params") : m_json.createObjectNode();
            // In JSON-RPC a message without an id, or with a null id, is a notification and must
            // not be answered.
            boolean isNotification = (id == null || id.isNull());

            return switch(method)
            {
                case "initialize" -> respond(id, handleInitialize(params));
                case "notifications/initialized" -> null;
                case "ping" -> isNotification ? null : respond(id, m_json.createObjectNode());
                case "tools/list" -> respond(id, handleToolsList());
                case "tools/call" -> respond(id, handleToolCall(params));
                // -32601 is the JSON-RPC code for an unknown method; unknown notifications are
                // dropped silently.
                default -> isNotification ? null : respondError(id, -32601, "Method not found: " + method);
            };
        }
        catch(Exception e)
        {
            // -32603 is the JSON-RPC internal-error code; the message falls back to the
            // exception's class name when it has none.
            return respondError(id, -32603, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }

    /**
     * The MCP protocol revisions this server can speak, used in handshake negotiation.
     */
    private static final Set<String> SUPPORTED_PROTOCOL_VERSIONS = Set.of(
            "2024-11-05", "2025-03-26", "2025-06-18");
    private static final String LATEST_PROTOCOL_VERSION = "2025-06-18";

    private ObjectNode handleInitialize(JsonNode params)
    {
        // Negotiate: echo the client's version when supported, otherwise offer our newest.
        String requested = params != null && params.hasNonNull("protocolVersion")
                ? params.get("protocolVersion").asText()
                : LATEST_PROTOCOL_VERSION;
        // Example: a client asking for "2024-11-05" gets it echoed back, while an unknown version
        // gets "2025-06-18".
        String negotiated = SUPPORTED_PROTOCOL_VERSIONS.contains(requested) ? requested : LATEST_PROTOCOL_VERSION;

        ObjectNode result = m_json.createObjectNode();
        result.put("protocolVersion", negotiated);
        ObjectNode capabilities = m_json.createObjectNode();
        // An empty tools object declares tool support with no optional sub-features.
        capabilities.set("tools", m_json.createObjectNode());
        result.set("capabilities", capabilities);
        ObjectNode serverInfo = m_json.createObjectNode();
        serverInfo.put("name", "architecture-mcp");
        serverInfo.put("version", ServerVersion.version());
        result.set("serverInfo", serverInfo);
        // Until configuration finishes, the client gets setup guidance instead of the operating
        // rules.
        result.put("instructions", m_configured ? INSTRUCTIONS : bootstrapInstructions());
        return result;
    }

    /** Shown to the agent while no {@code architecture-mcp.json} exists, to guide first-run setup. */
    private String bootstrapInstructions()
    {
        // Built on every handshake, so it reflects the build files present at that moment.
        StringBuilder text = new StringBuilder();
        text.append("This Architecture MCP server is NOT CONFIGURED yet: no ")
            .append("architecture-mcp.json").append(" was found at ").append(m_configDirectory).append(". ");
        boolean maven = Files.isRegularFile(m_rootDirectory.resolve("pom.xml"));
        boolean gradle = GradleConfigGenerator.isGradleProject(m_rootDirectory);
        // Maven is checked before Gradle, matching the order generateConfig uses.
        if (maven)
        {
            text.append("A Maven build (pom.xml) was detected: call the generate_config tool NOW — it reads ")
                .append("the pom tree and Maven's resolved classpaths, writes the configuration, and ")
                .append("initializes this server in place, after which all tools work without a reconnect. ");
        }
        else if (gradle)
        {
            text.append("A Gradle build was detected: call the generate_config tool NOW — it injects an init ")
                .append("script via --init-script (the build files are never modified), extracts the project ")
                .append("structure and resolved external classpaths from Gradle itself, writes the ")
                .append("configuration, and initializes this server in place, after which all tools work ")
                .append("without a reconnect. If the Gradle invocation fails (e.g. the build pins a JDK this ")
                .append("process doesn't have), the error hands you the exact command to run in a shell; run ")
                .append("it and call generate_config again. ");
        }
        else
        {
            text.append("No supported build files (pom.xml) were detected either — ask the user where the ")
                .append("project's build definition lives, or author ").append("architecture-mcp.json")
                .append(" by hand. ");
        }
        text.append("The generated configuration contains no .arc architecture rules yet (cycles-only mode); ")
                .append("call explain_architecture_dsl before discussing and authoring the architecture with ")
                .append("the user.");
        return text.toString();
    }

    private ObjectNode handleToolsList()
    {
        ObjectNode result = m_json.createObjectNode();
        ArrayNode tools = m_json.createArrayNode();
        // Tools are listed in registry order with their input schema and behaviour hints.
        for (Tool tool : m_toolRegistry.all())
        {
            ObjectNode node = m_json.createObjectNode();
            node.put("name", tool.name());
            node.put("description", tool.description());
            node.set("inputSchema", tool.inputSchema(m_json));
            // outputSchema is optional: only advertised where the tool provides one.
            JsonNode outputSchema = tool.outputSchema(m_json);
            // Only tools that return a non-null output schema advertise one.
            if (outputSchema != null)
            {
                node.set("outputSchema", outputSchema);
            }
            ObjectNode annotations = m_json.createObjectNode();
            annotations.put("readOnlyHint", tool.readOnly());
            annotations.put("destructiveHint", tool.destructive());
            annotations.put("idempotentHint", tool.idempotent());
            // Marked closed-world for every tool, since their answers come from the local model.
            annotations.put("openWorldHint", false);
            node.set("annotations", annotations);
            tools.add(node);
        }
        result.set("tools", tools);
        return result;
    }

    private ObjectNode handleToolCall(JsonNode params)
    {
        // A missing name becomes "", which is reported as an unknown tool.
        String toolName = params.has("name") ? params.get("name").asText() : "";
        JsonNode arguments = params.has("arguments") ? params.get("arguments") : m_json.createObjectNode();

        Tool tool = m_toolRegistry.get(toolName);
        if (tool == null)
        {
            return toolError("Unknown tool: " + toolName);
        }

        // In bootstrap mode only tools flagged as working unconfigured may run.
        if (!m_configured && !tool.worksUnconfigured())
        {
            return toolError("Server not configured: no architecture-mcp.json"
                    + " found at " + m_configDirectory + ". Call generate_config to create it from the"
                    + " project's build files (Maven), or author it by hand — then this tool will work.");
        }

        // IllegalArgumentException and IllegalStateException are client-caused (bad args, or wrong
        // server lifecycle stage). Anything else is a server bug. Both return isError:true so the
        // client sees a uniform tool-level signal and can fix-and-retry.
        // Expose the client's progressToken for the duration of the call so tools can emit progress
        // notifications through an IProgressListener. Cleared afterwards (stdio runs one tool at a time).
        m_activeProgressToken = progressToken(params);
        try
        {
            // toolResult may be null; its text content is then the string "null" and no structured
            // content is added.
            JsonNode toolResult = tool.call(arguments, m_json);
            // content[0].text carries the JSON serialization; structuredContent carries the same
            // object as parsed JSON.
            ObjectNode result = toolContent(m_json.writeValueAsString(toolResult));
            // The structured content is added only for JSON objects, so arrays and scalars are
            // returned as text only.
            if (toolResult != null && toolResult.isObject())
            {
                result.set("structuredContent", toolResult);
            }
            return result;
        }
        catch(IllegalArgumentException | IllegalStateException e)
        {
            String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            System.err.println("[WARN] Tool '" + toolName + "' rejected: " + msg);
            return toolError(msg);
        }
        catch(Exception e)
        {
            System.err.println("[ERROR] Tool '" + toolName + "' crashed:");
            e.printStackTrace();
            // Mark the error as a possible server bug so the agent reports it instead of thinking it is calling wrong
            // and retrying endlessly. The message names the tool; the full stack trace is on the server's stderr.
            return toolError(toolFailureMessage(toolName, e));
        }
        finally
        {
            // Cleared in finally so progress from outside a tool call, or after a failed call,
            // never goes to a stale token.
            m_activeProgressToken = null;
        }
    }

    /**
     * Builds the agent-facing message for a tool that crashed with an unexpected error, so the agent reports a
     * plausible server bug rather than a client-input problem. Lists the full cause chain and the first stack
     * frames of the root cause inline. The full stack traces are written to the server's stderr log by the caller.
     */
    static String toolFailureMessage(String toolName, Throwable e)
    {
        // Example: a RuntimeException wrapping IOException("x") starts with "Internal error in
        // tool 't': RuntimeException" then a line "caused by IOException: x".
        StringBuilder text = new StringBuilder();
        text.append("Internal error in tool '").append(toolName).append("': ");
        // List every throwable in the chain (class + message): the actual cause is often wrapped.
        for (Throwable t = e; t != null; t = t.getCause())
        {
            if (t != e)
            {
                text.append("\ncaused by ");
            }
            text.append(t.getClass().getSimpleName());
            if (t.getMessage() != null)
            {
                text.append(": ").append(t.getMessage());
            }
        }

        // Frames of the root cause: print up to 40 frames, stopping once 5 own frames are shown. If fewer
        // were found, skip ahead to the first own frame (counting the omitted ones) and print up to 10 more.
        Throwable root = e;
        // Walks to the deepest cause, whose frames are the ones shown.
        while (root.getCause() != null)
        {
            root = root.getCause();
        }
        StackTraceElement[] frames = root.getStackTrace();
        int ownFrames = 0;
        final int frameBudget = 40;
        int index = 0;
        // First pass prints from the top until five frames from the server's own packages or 40
        // frames in all have been shown.
        while (index < frames.length && ownFrames < 5 && index < frameBudget)
        {
            text.append("\n  at ").append(frames[index]);
            if (frames[index].getClassName().startsWith("com.landavex."))
            {
                ownFrames++;
            }
            index++;
        }
        // Example: 60 frames with own frames at 45 and 50 print frames 0 to 39, then "... (5
        // frames omitted)", then frames 45 to 54, then "... 5 more frames".
        if (ownFrames < 5)
        {
            int firstOwn = index;
            while (firstOwn < frames.length && !frames[firstOwn].getClassName().startsWith("com.landavex."))
            {
                firstOwn++;
            }
            // The omission note is written only when frames were really skipped and an own frame
            // exists further down.
            if (firstOwn < frames.length && firstOwn > index)
            {
                text.append("\n  ... (").append(firstOwn - index).append(" frames omitted)");
                index = firstOwn;
            }
            int printed = 0;
            // The second pass prints at most 10 frames and also stops once five own frames are
            // shown in total.
            while (index < frames.length && ownFrames < 5 && printed < 10)
            {
                text.append("\n  at ").append(frames[index]);
                if (frames[index].getClassName().startsWith("com.landavex."))
                {
                    ownFrames++;
                }
                index++;
                printed++;
            }
        }
        // Whatever is left unprinted is counted, so the client sees that the trace was cut short.
        if (index < frames.length)
        {
            text.append("\n  ... ").append(frames.length - index).append(" more frames");
        }
        text.append("\nThis is a bug in the server, not in your input — please report the text"
                + " above. The full stack trace is in the server's stderr log.");
        return text.toString();
    }

    /** A listener that forwards progress to the client, or the NOOP listener when no progressToken was sent. */
    private IProgressListener progressListener()
    {
        // NOOP when the request sent no token, or before runLoop opened m_out as during the
        // startup bootstrap.
        if (m_activeProgressToken == null || m_out == null)
        {
            return IProgressListener.NOOP;
        }
        // Progress lines share stdout with responses and are flushed at once, so they reach the
        // client before the final reply of the same call.
        return new ProgressEmitter(m_json, m_activeProgressToken, line -> {
            m_out.println(line);
            m_out.flush();
        });
    }

    // ================================================================
    // JSON helpers
    // ================================================================

    private String respond(JsonNode id, JsonNode result)
    {
        try
        {
            ObjectNode response = m_json.createObjectNode();
            response.put("jsonrpc", "2.0");
            // A missing id is written as JSON null so the response keeps the JSON-RPC shape.
            response.set("id", id != null ? id : m_json.nullNode());
            response.set("result", result);
            return m_json.writeValueAsString(response);
        }
        catch(Exception e)
        {
            // A fixed JSON string needs no serialization, so even a failing result still yields a
            // valid error reply.
            return "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32603,\"message\":\"Serialization failed\"}}";
        }
    }

    private String respondError(JsonNode id, int code, String message)
    {
        try
        {
            ObjectNode response = m_json.createObjectNode();
            response.put("jsonrpc", "2.0");
            response.set("id", id != null ? id : m_json.nullNode());
            ObjectNode error = m_json.createObjectNode();
            error.put("code", code);
            error.put("message", message);
            response.set("error", error);
            return m_json.writeValueAsString(response);
        }
        catch(Exception e)
        {
            return "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32603,\"message\":\"Serialization failed\"}}";
        }
    }

    private ObjectNode toolContent(String text)
    {
        // Wraps the text as the single text item of an MCP content array.
        ObjectNode result = m_json.createObjectNode();
        ArrayNode content = m_json.createArrayNode();
        ObjectNode item = m_json.createObjectNode();
        item.put("type", "text");
        item.put("text", text);
        content.add(item);
        result.set("content", content);
        return result;
    }

    /** A tool-level failure: {@code isError: true} so the client can fix-and-retry. */
    private ObjectNode toolError(String message)
    {
        ObjectNode result = toolContent(message);
        // The flag marks a tool-level failure inside a normal result, unlike JSON-RPC errors,
        // which end the request.
        result.put("isError", true);
        return result;
    }

    // ================================================================
    // Error sinks
    // ================================================================

    /** Error sink that collects per-file errors during reload_all. */
    private static class FailedArcFileSink implements IErrorSink
    {
        /**
         * Any reported error marks the file as failed; compileArcFile asks hasErrors after
         * compiling.
         */
        private int m_errorCount = 0;
        private ReloadAllResult.FailedArcFile m_failedArcFile;

        FailedArcFileSink(String arcFile)
        {
            // The error list starts empty and is filled by reportError, so getFailedArcFile
            // returns all diagnostics collected so far.
            m_failedArcFile = new ReloadAllResult.FailedArcFile(arcFile, new ArrayList<>());
        }

        ReloadAllResult.FailedArcFile getFailedArcFile()
        {
            return m_failedArcFile;
        }

        @Override
        public void reportError(ArchitectureFile file, int line, String message)
        {
            // Each entry reads "name: line: message", using the file's name rather than its
            // identifying path.
            m_failedArcFile.errors().add(String.format("%s: %d: %s", file.getName(), line, message));
            ++m_errorCount;
        }

        @Override
        public boolean hasErrors()
        {
            return m_errorCount > 0;
        }
    }

    /** Error sink that writes parse/compile diagnostics to stderr. */
    private static class StdErrSink implements IErrorSink
    {
        /**
         * Counts diagnostics only so hasErrors can tell compileArcFile that the file failed.
         */
        private int m_errorCount = 0;

        @Override
        public void reportError(ArchitectureFile file, int line, String message)
        {
            // Diagnostics go to stderr because stdout carries only protocol messages.
            System.err.println("[ERROR] " + file.getIdentifyingPath() + ":" + line + ": " + message);
            ++m_errorCount;
        }

        @Override
        public boolean hasErrors()
        {
            return m_errorCount > 0;
        }
    }
}
