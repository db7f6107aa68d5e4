/*
 * Exercises every MCP tool through McpServer.dispatch with raw JSON-RPC strings on a copy of the
 * sample project. One server, configured once on a shared copy, serves the tests that change
 * nothing. Tests that edit sources, arc rules, the config or baselines copy the project into their
 * own temporary directory and configure a fresh server. call checks each successful reply against
 * the outputSchema that tools/list publishes for that tool, and error returns the message of a
 * call that must fail.
 */
package com.landavex.mcp.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every tool through {@link McpServer#dispatch}, on the project in src/test/resources/mcp-project: modules core and app;
 * util.Printer uses model.Order, which uses util.Ids (a package cycle that moving Printer dissolves); service.A and
 * service.B use each other (a component cycle); app.Main uses util.Ids, which app.arc does not allow.
 */
class McpServerTest
{
    /**
     * A single mapper reads every response.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Output schemas are validated as JSON Schema draft 2020-12.
     */
    private static final JsonSchemaFactory SCHEMAS = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V202012);
    /**
     * Component-ids are the module name, a slash and the path below the source root without
     * ".java".
     */
    private static final String MAIN = "app/com/acme/app/Main";
    private static final String IDS = "core/com/acme/core/util/Ids";
    private static final String ORDER = "core/com/acme/core/model/Order";
    private static final String A = "core/com/acme/core/service/A";
    private static final String B = "core/com/acme/core/service/B";

    /**
     * Static so that the shared server's project outlives single tests; JUnit deletes the
     * directory after the class.
     */
    @TempDir
    static Path s_sharedDir;
    /** Configured on the unchanged project, for the tools that change nothing. */
    private static McpServer s_server;

    @BeforeAll
    static void startServer() throws Exception
    {
        // Runs once before all tests, so tests using s_server must not change the project, the
        // rules or the baselines.
        s_server = configured(s_sharedDir);
    }

    static McpServer configured(Path dir) throws Exception
    {
        // Copying comes first because initialize reads the config and the sources from this
        // directory.
        copyProject(dir);
        McpServer server = new McpServer();
        server.initialize(dir);
        return server;
    }

    static void copyProject(Path dir) throws Exception
    {
        Path source = Path.of(McpServerTest.class.getResource("/mcp-project").toURI());
        try (Stream<Path> files = Files.walk(source))
        {
            // Only regular files are copied, each after creating its parent directories, so empty
            // directories in the resource tree are not reproduced.
            for (Path file : files.filter(Files::isRegularFile).toList())
            {
                Path target = dir.resolve(source.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
    }

    static JsonNode rpc(McpServer server, String method, String params) throws Exception
    {
        // Every request uses id 7, and params is pasted in as raw JSON text.
        return JSON.readTree(server.dispatch("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"" + method + "\",\"params\":" + params + "}"));
    }

    static JsonNode toolResult(McpServer server, String tool, String arguments) throws Exception
    {
        // Only the result member is returned, so a JSON-RPC error shows up here as a null result.
        return rpc(server, "tools/call", "{\"name\":\"" + tool + "\",\"arguments\":" + arguments + "}").get("result");
    }

    /** Calls a tool that must succeed; its reply must match the tool's own outputSchema. */
    static JsonNode call(McpServer server, String tool, String arguments) throws Exception
    {
        JsonNode result = toolResult(server, tool, arguments);
        assertFalse(result.path("isError").asBoolean(), result::toString);
        JsonNode reply = result.get("structuredContent");
        JsonNode schema = null;
        // Walks the whole tool list and keeps the schema of the last entry whose name matches; for
        // a tool that is not listed the schema stays null.
        for (JsonNode listed : rpc(server, "tools/list", "{}").at("/result/tools"))
        {
            schema = tool.equals(listed.get("name").asText()) ? listed.get("outputSchema") : schema;
        }
        // structuredContent, not the text content, is validated, and all messages are shown on
        // failure.
        Set<ValidationMessage> problems = SCHEMAS.getSchema(schema).validate(reply);
        assertTrue(problems.isEmpty(), () -> tool + " reply " + reply + " breaks its outputSchema: " + problems);
        return reply;
    }

    /** Calls a tool that must fail, and returns the message. */
    static String error(McpServer server, String tool, String arguments) throws Exception
    {
        JsonNode result = toolResult(server, tool, arguments);
        assertTrue(result.path("isError").asBoolean(), result::toString);
        // The message is the text of the first content item.
        return result.at("/content/0/text").asText();
    }

    static List<String> texts(JsonNode array)
    {
        List<String> texts = new ArrayList<>();
        // Non-text elements are kept as their JSON text, so object entries can still be compared
        // as strings.
        array.forEach(node -> texts.add(node.isTextual() ? node.asText() : node.toString()));
        return texts;
    }

    @Test
    void handshakeAndToolList() throws Exception
    {
        // The server answers with the protocol version the client offered.
        JsonNode init = rpc(s_server, "initialize", "{\"protocolVersion\":\"2025-03-26\"}").get("result");
        assertEquals("2025-03-26", init.get("protocolVersion").asText());
        assertEquals("architecture-mcp", init.at("/serverInfo/name").asText());
        assertTrue(init.get("instructions").asText().startsWith("This MCP server owns a resolved model"));
        JsonNode tools = rpc(s_server, "tools/list", "{}").at("/result/tools");
        // Each of the 23 tools must declare both an input and an output schema.
        assertEquals(23, tools.size());
        tools.forEach(tool -> assertTrue(tool.has("inputSchema") && tool.has("outputSchema"), tool.get("name").asText()));
        assertEquals("{}", rpc(s_server, "ping", "{}").get("result").toString());
        // -32601 is the JSON-RPC code for an unknown method, so prompts are not served. An unknown
        // tool, by contrast, comes back as a tool result with isError set, not as an RPC error.
        assertEquals(-32601, rpc(s_server, "prompts/list", "{}").at("/error/code").asInt());
        assertEquals("Unknown tool: nope", error(s_server, "nope", "{}"));
    }

    @Test
    void bundledTools() throws Exception
    {
        assertTrue(call(s_server, "explain_architecture_dsl", "{}").get("reference").asText().contains("## 7. Modifiers"));
        // In this test run the version is reported as "unknown", and the release notes list 1.0.0
        // as unreleased.
        assertEquals("unknown", call(s_server, "server_version", "{}").get("version").asText());
        JsonNode notes = call(s_server, "release_notes", "{}");
        assertEquals("1.0.0", notes.at("/versions/0/version").asText());
        assertTrue(notes.at("/versions/0/unreleased").asBoolean());
        // Asking for an unknown release fails, and the message lists the known ones.
        assertTrue(error(s_server, "release_notes", "{\"version\":\"0.1\"}").contains("Known versions: [1.0.0]"));
    }

    @Test
    void artifacts() throws Exception
    {
        // perFile/0 is the first configured arc file, and nested artifacts appear with dotted
        // names.
        assertEquals(List.of("App", "Core", "Core.Service"), texts(call(s_server, "list_artifacts", "{}").at("/perFile/0/artifacts")));
        JsonNode core = call(s_server, "describe_artifact", "{\"artifact\":\"Core\"}").at("/perFile/0");
        assertEquals(List.of("Core.Service"), texts(core.get("nested")));
        assertEquals(List.of("core/**"), texts(core.get("includes")));
        assertEquals("Api", core.at("/interfaces/0/name").asText());
        assertEquals("Artifact not found: Nope", error(s_server, "describe_artifact", "{\"artifact\":\"Nope\"}"));
        JsonNode components = call(s_server, "list_artifact_components", "{\"artifact\":\"Core.Service\"}").at("/perFile/0");
        // Sorted before comparing, because the reply's order is not asserted.
        assertEquals(List.of(A, B), texts(components.get("assignedToArtifact")).stream().sorted().toList());
    }

    @Test
    void locate() throws Exception
    {
        JsonNode ids = call(s_server, "locate_fqn", "{\"fqn\":\"com.acme.core.util.Ids\"}");
        assertEquals(IDS, ids.get("filterName").asText());
        assertEquals("Core", ids.at("/perFile/0/artifact").asText());
        // fqn may also be an object that describes a planned type; with new set, it is placed by
        // package and module although no such file exists. The module is then required.
        JsonNode planned = call(s_server, "locate_fqn", "{\"fqn\":{\"fqn\":\"com.acme.core.service.C\",\"module\":\"core\",\"new\":true}}");
        assertEquals("Core.Service", planned.at("/perFile/0/artifact").asText());
        assertEquals("Core", planned.at("/perFile/0/description/parent").asText());
        assertTrue(error(s_server, "locate_fqn", "{\"fqn\":{\"fqn\":\"x.Y\",\"new\":true}}").contains("module is required"));
        JsonNode main = call(s_server, "locate_component", "{\"componentId\":\"" + MAIN + "\"}");
        assertEquals("ASSIGNED", main.at("/perFile/0/status").asText());
        // Main is assigned to an artifact, and its connector reaches only Core.Api.
        assertEquals(List.of("Core.Api"), texts(main.at("/perFile/0/description/connectors/0/reachableInterfaces")));
    }

    @Test
    void proposedDependenciesAndReachableComponents() throws Exception
    {
        // Main using Order is denied by app.arc, which the reply names as the objecting file.
        JsonNode denied = call(s_server, "check_proposed_dependency", "{\"from\":\"" + MAIN + "\",\"to\":\"" + ORDER + "\"}");
        assertFalse(denied.get("legal").asBoolean());
        assertEquals("DENIED_BY_RULES", denied.at("/checked/0/status").asText());
        assertEquals(List.of("./architecture/app.arc"), texts(denied.get("objecting_files")));
        // B lies in Core.Service and is reachable from Main, so the check is legal and names B's
        // artifact.
        JsonNode allowed = call(s_server, "check_proposed_dependency", "{\"from\":\"" + MAIN + "\",\"to\":\"" + B + "\"}");
        assertTrue(allowed.get("legal").asBoolean());
        assertEquals("Core.Service", allowed.at("/checked/0/to/artifact").asText());
        JsonNode inside = call(s_server, "check_proposed_dependency", "{\"from\":\"" + A + "\",\"to\":\"" + B + "\"}");
        // Within one artifact no connector is involved, so from/connector is null.
        assertTrue(inside.at("/checked/0/from/connector").isNull());
        assertTrue(error(s_server, "check_proposed_dependency", "{\"from\":\"External/java/lang/String\",\"to\":\"" + MAIN + "\"}")
                .startsWith("'from' must be internal"));
        // A numeric 'from' with no 'to' fails with the message that both are required.
        assertTrue(error(s_server, "check_proposed_dependency", "{\"from\":3}").startsWith("'from' and 'to' are required"));

        JsonNode reachable = call(s_server, "list_reachable_components", "{\"componentId\":\"" + MAIN + "\"}");
        // The reachable set includes Main itself besides A and B.
        assertEquals(List.of(MAIN, A, B), texts(reachable.get("reachable")).stream().sorted().toList());
        assertTrue(error(s_server, "list_reachable_components", "{\"componentId\":\"External/java/lang/String\"}").contains("external"));
    }

    @Test
    void violationsAndCycles() throws Exception
    {
        JsonNode violations = call(s_server, "list_violations", "{}");
        // Exactly one violation is expected: Main's use of Ids, denied between App and Core.
        assertEquals(1, violations.get("violations").size());
        JsonNode violation = violations.at("/violations/0");
        assertEquals(List.of(MAIN, IDS, "App", "Core", "DENIED_BY_RULES"), List.of(violation.get("from").asText(), violation.get("to").asText(),
                violation.get("fromArtifact").asText(), violation.get("toArtifact").asText(), violation.get("verdict").asText()));

        JsonNode cycles = call(s_server, "list_cycles", "{}");
        assertEquals(4, cycles.get("componentCyclicity").asInt());
        // The component cycle lists A before B, and the package cycle lists model before util.
        assertEquals(List.of(A, B), texts(cycles.at("/componentCycles/0/nodes")));
        assertEquals(List.of("core/com/acme/core/model", "core/com/acme/core/util"), texts(cycles.at("/packageCycles/0/nodes")));
        // Only listed granularities are accepted, and "module" is not one of them.
        assertTrue(error(s_server, "list_cycles", "{\"granularity\":\"module\"}").startsWith("'granularity' must be one of"));
    }

    @Test
    void dependencyQueries() throws Exception
    {
        JsonNode users = call(s_server, "query_dependencies", "{\"component\":\"com.acme.core.util.Ids\",\"direction\":\"incoming\"}");
        // The component may be given as an FQN; its users come back as Main, then Order.
        assertEquals(List.of(MAIN, ORDER), users.get("results").findValuesAsText("componentId"));
        assertTrue(users.at("/completeness/complete").asBoolean());
        assertTrue(error(s_server, "query_dependencies", "{\"component\":\"core/com/acme/Nope\",\"direction\":\"outgoing\"}")
                .startsWith("No component or type found for 'core/com/acme/Nope'"));
        assertTrue(error(s_server, "query_dependencies", "{\"component\":\"" + IDS + "\",\"direction\":\"up\"}").startsWith("'direction' must be"));

        JsonNode path = call(s_server, "trace_dependency", "{\"from\":\"" + MAIN + "\",\"to\":\"" + B + "\"}");
        assertEquals(List.of(MAIN, A, B), texts(path.get("nodes")));
        // No path leads from Ids back to Main, so found is false rather than an error.
        assertFalse(call(s_server, "trace_dependency", "{\"from\":\"" + IDS + "\",\"to\":\"" + MAIN + "\"}").get("found").asBoolean());
    }

    @Test
    void cycleRepairs() throws Exception
    {
        JsonNode cut = call(s_server, "analyze_cycle", "{\"node\":\"" + A + "\"}");
        assertTrue(cut.get("inCycle").asBoolean());
        // Cutting the cycle at A leaves a component cyclicity of 0.
        assertEquals(0, cut.get("cyclicityAfter").asInt());
        // Order lies in the package cycle but in no component cycle, so inCycle is false.
        assertFalse(call(s_server, "analyze_cycle", "{\"node\":\"" + ORDER + "\"}").get("inCycle").asBoolean());

        JsonNode advice = call(s_server, "suggest_relocations", "{}");
        assertEquals("MOVE_FIXABLE", advice.at("/cycles/0/verdict").asText());
        assertEquals(0, advice.get("packageCyclicityAfter").asInt());
        // Printer, which closes the package cycle, must be among the proposed moves.
        assertTrue(advice.at("/cycles/0/relocations").findValuesAsText("componentId").contains("core/com/acme/core/util/Printer"));
        assertTrue(error(s_server, "suggest_relocations", "{\"maxRelocations\":0}").startsWith("'maxRelocations' must be at least 1"));
    }

    @Test
    void baselines(@TempDir Path dir) throws Exception
    {
        McpServer server = configured(dir);
        JsonNode listed = call(server, "list_baselines", "{}");
        // A freshly configured server starts on the 'default' baseline.
        assertEquals("default", listed.get("activeBaseline").asText());
        // Creating a baseline writes it under .baselines and makes it the active one.
        assertEquals("before", call(server, "create_baseline", "{\"name\":\"before\"}").get("activeBaseline").asText());
        assertTrue(Files.isRegularFile(dir.resolve(".baselines/before.json")));
        assertEquals("default", call(server, "switch_baseline", "{\"name\":\"default\"}").get("activeBaseline").asText());
        assertEquals(List.of("before"), texts(call(server, "remove_baseline", "{\"name\":\"before\"}").get("removed")));
        assertEquals(List.of("default"), call(server, "list_baselines", "{}").get("baselines").findValuesAsText("name"));
        // A name with a space is rejected, and the active baseline cannot be removed.
        assertTrue(error(server, "create_baseline", "{\"name\":\"no good\"}").startsWith("Baseline name must match"));
        assertTrue(error(server, "remove_baseline", "{\"name\":\"default\"}").startsWith("Cannot remove the active session baseline"));
    }

    /** Moving Printer dissolves the package cycle, and Main's new use of Order is a new violation, against 'default'. */
    @Test
    void rescanReportsSourceEditsAndRestartIsWarm(@TempDir Path dir) throws Exception
    {
        McpServer server = configured(dir);
        Path util = dir.resolve("core/src/main/java/com/acme/core/util");
        // Printer moves into the model package, and its import of Order is dropped because Order
        // is now in the same package.
        Files.writeString(util.resolveSibling("model/Printer.java"), Files.readString(util.resolve("Printer.java"))
                .replace("package com.acme.core.util;", "package com.acme.core.model;").replace("import com.acme.core.model.Order;\n", ""));
        Files.delete(util.resolve("Printer.java"));
        Path main = dir.resolve("app/src/main/java/com/acme/app/Main.java");
        // Main now also creates an Order, which app.arc denies.
        Files.writeString(main, Files.readString(main).replace("Ids.next()", "Ids.next() + new com.acme.core.model.Order().id()"));

        JsonNode rescan = call(server, "rescan_sources", "{}");
        // No rescan came before this one and the active baseline is still 'default', so both diffs
        // must report the same changes.
        for (JsonNode diff : List.of(rescan.at("/diff/sinceLastRescan"), rescan.at("/diff/sinceSessionBaseline")))
        {
            assertEquals(List.of(MAIN), diff.get("addedViolations").findValuesAsText("from"));
            assertEquals(List.of(ORDER), diff.get("addedViolations").findValuesAsText("to"));
            // The package cycle disappears, while the component cycle between A and B stays.
            assertEquals(-4, diff.at("/packageCyclicity/delta").asInt());
            assertEquals(0, diff.at("/componentCyclicity/delta").asInt());
        }
        assertEquals("default", call(server, "list_baselines", "{}").get("activeBaseline").asText());

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured to find the server's log line, and it is restored in finally
        // so later output is not lost.
        System.setErr(new PrintStream(log, true));
        try
        {
            // A second server started on the rescanned directory must log a warm start.
            new McpServer().initialize(dir);
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[INFO] Warm start"), log::toString);
    }

    @Test
    void reloadAppliesArcEditsAndKeepsRulesOfABrokenFile(@TempDir Path dir) throws Exception
    {
        McpServer server = configured(dir);
        Path arc = dir.resolve("architecture/app.arc");
        String rules = Files.readString(arc);
        // The added include puts util under the exported Service, which should allow Main's use of
        // Ids.
        Files.writeString(arc, rules.replace("export Service", "export Service\n        include \"core/com/acme/core/util/**\""));
        // A rescan does not recompile arc files; it only marks them as stale.
        assertTrue(call(server, "rescan_sources", "{}").get("arcRulesStale").asBoolean());
        JsonNode reload = call(server, "reload_all", "{}");
        assertTrue(reload.get("ok").asBoolean());
        // After reload_all, the Main → Ids violation appears as removed in both diffs.
        assertEquals(List.of(IDS), reload.at("/rescan/diff/sinceLastRescan/removedViolations").findValuesAsText("to"));
        assertEquals(List.of(IDS), reload.at("/rescan/diff/sinceSessionBaseline/removedViolations").findValuesAsText("to"));

        // Starting again from the original text, the connector now points at an undefined name.
        Files.writeString(arc, rules.replace("connect to Core.Api", "connect to Nowhere"));
        JsonNode broken = call(server, "reload_all", "{}");
        assertFalse(broken.get("ok").asBoolean());
        // Each failed file reports its errors as path, line and message.
        assertEquals(List.of("./architecture/app.arc: 5: 'Nowhere' is not defined or not visible from the current context"),
                texts(broken.at("/failed/0/errors")));
        // the rules compiled last time stay in force
        assertEquals(0, call(server, "list_violations", "{}").get("violations").size());
        assertTrue(call(server, "list_violations", "{}").get("arcRulesStale").asBoolean());

        // Broken.java has a syntax error, so the whole scan fails.
        Files.writeString(dir.resolve("app/src/main/java/com/acme/app/Broken.java"), "package com.acme.app;\nclass Broken { int x = ; }\n");
        JsonNode failed = call(server, "rescan_sources", "{}");
        assertTrue(failed.get("parseFailed").asBoolean());
        assertEquals("app/com/acme/app/Broken", failed.at("/syntaxErrors/0/component").asText());
        // A failed scan names the component-id of the broken file and comes without a diff.
        assertTrue(failed.get("diff").isNull());
    }

    /** The example in the bundled reference compiles. */
    @Test
    void referenceExampleCompiles(@TempDir Path dir) throws Exception
    {
        McpServer server = configured(dir);
        String reference = call(server, "explain_architecture_dsl", "{}").get("reference").asText();
        // Takes the reference text from "// app.arc" up to the next ``` fence.
        int start = reference.indexOf("// app.arc");
        Files.writeString(dir.resolve("example.arc"), reference.substring(start, reference.indexOf("```", start)));
        Path config = dir.resolve("architecture-mcp.json");
        // example.arc is added to the config's list of arc files by replacing the existing entry
        // with both names.
        Files.writeString(config, Files.readString(config).replace("\"architecture/app.arc\"", "\"architecture/app.arc\", \"example.arc\""));
        JsonNode reload = call(server, "reload_all", "{}");
        assertEquals(List.of(), texts(reload.get("failed")));
        // perFile/1 is example.arc, the second file in the list.
        assertEquals(List.of("UI", "Service", "Data", "Util"), texts(call(server, "list_artifacts", "{}").at("/perFile/1/artifacts")));
    }

    @Test
    void bootstrapModeRunsOnlyUnconfiguredTools(@TempDir Path dir) throws Exception
    {
        McpServer server = new McpServer();
        server.initializeBootstrap(dir);
        // Without a config, the handshake instructions say so, yet all 23 tools are still listed.
        assertTrue(rpc(server, "initialize", "{}").at("/result/instructions").asText().contains("NOT CONFIGURED"));
        assertEquals(23, rpc(server, "tools/list", "{}").at("/result/tools").size());
        call(server, "explain_architecture_dsl", "{}");
        call(server, "server_version", "{}");
        // Tools that need a model fail with a message that names the directory searched.
        assertTrue(error(server, "list_violations", "{}").startsWith("Server not configured: no architecture-mcp.json found at " + dir));
        assertTrue(error(server, "generate_config", "{}").startsWith("No supported build files found"));
        // The empty directory has no build files, yet the non-array argument is what gets
        // reported, so arguments are checked before build files are searched for.
        assertTrue(error(server, "generate_config", "{\"includeModules\":\"core\"}").contains("must be an array of strings"));
    }
}
