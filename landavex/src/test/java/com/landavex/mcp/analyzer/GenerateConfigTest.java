/*
 * Drives the generate_config tool end to end. bootstrap copies a sample build into a temporary
 * directory and starts the server with no config. call sends each tool request through the
 * JSON-RPC dispatch, and the tests check both the reply and the written architecture-mcp.json.
 * Module filters given in one call are stored in that file and still apply on later calls to the
 * same server. The cycle and dependency tools are then checked on the resulting configuration.
 */
package com.landavex.mcp.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * generate_config in bootstrap mode on the sample builds under {@code generate-config/}: {@code app}
 * depending on {@code lib} and on jackson-annotations from the local repository (under Maven also, for
 * its tests only, on {@code docs} and junit). Runs the real build tools ({@code mvn}, {@code gradle}).
 */
class GenerateConfigTest
{
    /**
     * The expected classpath entry is written with a leading tilde for the home directory, not as
     * an absolute path.
     */
    private static final String JACKSON_JAR =
            "~/.m2/repository/com/fasterxml/jackson/core/jackson-annotations/2.23/jackson-annotations-2.23.jar";

    @TempDir
    Path m_dir;

    private final ObjectMapper m_json = new ObjectMapper();
    private final McpServer m_server = new McpServer();
    /**
     * Raised before each request, so ids start at 1 and never repeat within one test.
     */
    private int m_id;

    @Test
    void mavenBuildConfiguresTheServer() throws Exception
    {
        var root = bootstrap("maven");
        var reply = call("generate_config", "{}");
        // Modules are listed as app, lib, docs, which makes app the first entry of project.modules
        // below.
        assertEquals(List.of("app", "lib", "docs"), texts(reply.get("modules")));
        assertFalse(reply.get("rescan").get("parseFailed").asBoolean(), reply.toString());

        var project = m_json.readTree(root.resolve("architecture-mcp.json").toFile()).get("project");
        assertEquals("17", project.get("javaRelease").asText());
        var app = project.get("modules").get(0);
        assertEquals(List.of("app/src/main/java"), texts(app.get("sourceRoots")));
        assertEquals(List.of(JACKSON_JAR), texts(app.get("classpath")));
        assertEquals(List.of("lib"), texts(app.get("dependsOn")));
        // <sourceDirectory> replaces the default root
        assertEquals(List.of("lib/src/java"), texts(project.get("modules").get(1).get("sourceRoots")));

        assertConfiguredTools();
    }

    @Test
    void moduleFilterEditsPersistAcrossRuns() throws Exception
    {
        var root = bootstrap("maven");
        // Includes and excludes given here are stored under moduleFilter in the config and also
        // apply to the next call.
        var reply = call("generate_config", "{\"excludeModules\": [\"docs\"]}");
        assertEquals(List.of("app", "lib"), texts(reply.get("modules")));

        // matched against the dotted name groupId.artifactId; the exclude stays in force
        reply = call("generate_config", "{\"includeModules\": [\"com.ex.l*\"]}");
        assertEquals(List.of("lib"), texts(reply.get("modules")));
        // app was configured before this call and no longer matches the include, so it is reported
        // as removed.
        assertEquals(List.of("app"), texts(reply.get("removedModules")));
        var filter = m_json.readTree(root.resolve("architecture-mcp.json").toFile()).get("moduleFilter");
        assertEquals(List.of("com.ex.l*"), texts(filter.get("includes")));
        assertEquals(List.of("docs"), texts(filter.get("excludes")));

        // Removing both patterns deletes the whole moduleFilter object, so all three modules come
        // back.
        reply = call("generate_config", "{\"removeModulePatterns\": [\"com.ex.l*\", \"docs\"]}");
        assertEquals(List.of("app", "lib", "docs"), texts(reply.get("modules")));
        assertNull(m_json.readTree(root.resolve("architecture-mcp.json").toFile()).get("moduleFilter"));
    }

    @Test
    void leftOutMavenSiblingResolvesFromItsJar() throws Exception
    {
        var root = bootstrap("maven");
        // lib has no build output yet: its entry is left out, and the server works and restarts
        var reply = call("generate_config", "{\"excludeModules\": [\"lib\"]}");
        assertEquals(List.of("app", "docs"), texts(reply.get("modules")));
        var app = m_json.readTree(root.resolve("architecture-mcp.json").toFile()).get("project").get("modules").get(0);
        assertEquals(List.of(JACKSON_JAR), texts(app.get("classpath")));
        assertEquals(1, call("list_cycles", "{\"includeTolerated\": true}").get("componentCycles").size());
        // A new server started on the written config must initialize without error.
        new McpServer().initialize(root);

        var classes = root.resolve("lib-classes").toString();
        // javac and jar run in-process through ToolProvider to put a lib jar in lib/target. lib is
        // still excluded from the earlier call, so after regeneration App's use of Lib resolves
        // from that jar as an External component.
        runTool("javac", "--release", "17", "-d", classes, root.resolve("lib/src/java/com/ex/lib/Lib.java").toString());
        Files.createDirectories(root.resolve("lib/target"));
        runTool("jar", "cf", root.resolve("lib/target/lib-1.0.jar").toString(), "-C", classes, ".");
        call("generate_config", "{}");
        var dependencies = call("query_dependencies",
                "{\"component\": \"app/com/ex/app/App\", \"direction\": \"outgoing\"}").toString();
        assertTrue(dependencies.contains("\"External/com/ex/lib/Lib\""), dependencies);
    }

    @Test
    void gradleBuildConfiguresTheServer() throws Exception
    {
        var root = bootstrap("gradle");
        var reply = call("generate_config", "{}");
        assertFalse(reply.get("rescan").get("parseFailed").asBoolean(), reply.toString());

        var modules = m_json.readTree(root.resolve("architecture-mcp.json").toFile()).get("project").get("modules");
        // The Gradle config may list app as either of the first two modules, so it is picked by
        // name.
        var app = modules.get(0).get("name").asText().equals("app") ? modules.get(0) : modules.get(1);
        assertEquals(List.of("app/src/main/java"), texts(app.get("sourceRoots")));
        assertEquals(List.of(JACKSON_JAR), texts(app.get("classpath")));
        assertEquals(List.of("lib"), texts(app.get("dependsOn")));

        assertConfiguredTools();
    }

    /** The first scan's cycle App ↔ Cart, and App's outgoing dependencies into lib and the jar. */
    private void assertConfiguredTools() throws IOException
    {
        var cycles = call("list_cycles", "{\"includeTolerated\": true}").get("componentCycles");
        // Exactly one component cycle is expected, and it must contain Cart.
        assertEquals(1, cycles.size(), cycles.toString());
        assertTrue(cycles.toString().contains("app/com/ex/app/Cart"), cycles.toString());

        var dependencies = call("query_dependencies",
                "{\"component\": \"app/com/ex/app/App\", \"direction\": \"outgoing\"}").toString();
        // An edge into the lib module names lib's component-id, while the annotation type from the
        // jar appears under External/.
        assertTrue(dependencies.contains("\"lib/com/ex/lib/Lib\""), dependencies);
        assertTrue(dependencies.contains("\"External/com/fasterxml/jackson/annotation/JsonProperty\""), dependencies);
    }

    /** Copies the sample build into the temporary directory and starts the server there without a config. */
    private Path bootstrap(final String sample) throws IOException, URISyntaxException
    {
        var source = Path.of(GenerateConfigTest.class.getResource("/generate-config/" + sample).toURI());
        try (Stream<Path> files = Files.walk(source))
        {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (var file: (Iterable<Path>) files::iterator)
            {
                // The relative path is resolved as a string, which keeps it working even if the
                // resources are on another file system than the temporary directory.
                var target = m_dir.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target);
            }
        }
        m_server.initializeBootstrap(m_dir);
        return m_dir;
    }

    /** One tools/call through the JSON-RPC dispatch; fails on a tool error. */
    private JsonNode call(final String tool, final String arguments) throws IOException
    {
        // arguments is pasted in as raw JSON, so callers must pass valid JSON object text.
        var request = "{\"jsonrpc\": \"2.0\", \"id\": " + (++m_id) + ", \"method\": \"tools/call\", \"params\": {\"name\": \""
                + tool + "\", \"arguments\": " + arguments + "}}";
        var result = m_json.readTree(m_server.dispatch(request)).get("result");
        assertFalse(result.path("isError").asBoolean(), result.toString());
        // The tool reply arrives as JSON text inside the first content item, so it is parsed a
        // second time.
        return m_json.readTree(result.get("content").get(0).get("text").asText());
    }

    private static void runTool(final String name, final String... arguments)
    {
        // orElseThrow fails the test if the running JDK has no such tool, and a non-zero exit code
        // also fails it.
        assertEquals(0, ToolProvider.findFirst(name).orElseThrow().run(System.out, System.err, arguments));
    }

    private static List<String> texts(final JsonNode array)
    {
        var texts = new ArrayList<String>();
        // Each element is read with asText, so the arrays compared through this helper must hold
        // strings.
        array.forEach(node -> texts.add(node.asText()));
        return texts;
    }
}
