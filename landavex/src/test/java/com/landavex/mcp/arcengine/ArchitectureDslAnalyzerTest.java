/*
 * Checks that ArchitectureDslAnalyzer turns architecture rule text into a model of artifacts,
 * interfaces and connectors, and that it reports errors at the right places. Each test compiles
 * either a classpath resource or text written into a JUnit temporary directory through one shared
 * helper. That helper's error sink appends "name:line: message" strings to a single list, and the
 * test then inspects the returned ArchitectureFile. The last test also drives ArchitectureParser
 * directly with a MessageReporter, to check that line and column positions are reported.
 */
package com.landavex.mcp.arcengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.Connector;
import com.landavex.mcp.arcengine.model.Interface;
import com.landavex.mcp.arcengine.model.ProjectRoot;
import com.landavex.mcp.arcengine.parser.ArchitectureParser;
import com.landavex.mcp.arcengine.parser.IErrorSink;

import de.schlichtherle.truezip.file.TFile;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchitectureDslAnalyzerTest
{
    @TempDir
    Path root;

    /**
     * Collects every error reported during the current test; JUnit's default lifecycle creates a
     * new instance per test method, so the list starts empty for each test.
     */
    private final List<String> m_errors = new ArrayList<>();

    /**
     * Wraps the path in an ArchitectureFile whose project root is the file's parent directory,
     * then compiles it in place and returns that same object. hasErrors turns true once any
     * compile in the test has reported an error.
     */
    private ArchitectureFile compile(Path arc)
    {
        ArchitectureFile file = new ArchitectureFile(new ProjectRoot(arc.getParent()), new TFile(arc.toFile()),
                arc.getFileName().toString());
        new ArchitectureDslAnalyzer().compile(file, new IErrorSink()
        {
            @Override
            public void reportError(ArchitectureFile f, int line, String msg)
            {
                m_errors.add(f.getName() + ":" + line + ": " + msg);
            }

            @Override
            public boolean hasErrors()
            {
                return !m_errors.isEmpty();
            }
        });
        return file;
    }

    /**
     * Always writes to rules.arc, replacing any earlier content, which is why the expected
     * messages below name "./rules.arc".
     */
    private ArchitectureFile compile(String rules) throws Exception
    {
        return compile(Files.writeString(root.resolve("rules.arc"), rules));
    }

    /**
     * Returns the names of the interfaces reached through the named connector as a set, so
     * declaration order doesn't matter, e.g. {"Core.default", "Base.default"}.
     */
    private static Set<String> targets(Artifact artifact, String connector)
    {
        return artifact.getArchitectureElement(connector, Connector.class).getConnectedInterfaces().stream()
                .map(Interface::getName).collect(Collectors.toSet());
    }

    @Test
    void compilesRulesIntoArtifactsInterfacesAndConnections() throws Exception
    {
        ArchitectureFile file = compile(Path.of(getClass().getResource("/arc/layers.arc").toURI()));
        assertEquals(List.of(), m_errors);
        assertTrue(file.modelLoaded());
        // Artifacts come back in the order they are declared in the resource.
        assertEquals(List.of("Web", "Core", "Base"), file.getChildren(Artifact.class).stream().map(Artifact::getName).toList());
        Artifact web = file.getArchitectureElement("Web", Artifact.class);
        Artifact core = file.getArchitectureElement("Core", Artifact.class);
        assertEquals(Set.of("Core.default", "Base.default"), targets(web, "default"));
        assertEquals(Set.of("Base.default"), targets(core, "Out"));
        // Core's connection to Base lives only on its Out connector, so its default connector
        // reaches nothing.
        assertEquals(Set.of(), targets(core, "default"));
        assertEquals(Set.of("Api", "default"), core.getInterfaces().stream().map(Interface::getShortName).collect(Collectors.toSet()));

        // Moving Web, currently at index 0, to index 1 shifts Core forward, giving Core, Web,
        // Base.
        file.moveChild(Artifact.class, web, 1);
        assertEquals(List.of("Core", "Web", "Base"), file.getChildren(Artifact.class).stream().map(Artifact::getName).toList());
    }

    @Test
    void modelIsAKeywordAndStillAName() throws Exception
    {
        // "model" is used first as a statement keyword and then as an artifact name; "connect to
        // model" must resolve to that artifact's default interface.
        ArchitectureFile file = compile("model \"physical\"\nartifact model { include \"**/model/**\" }\n"
                + "artifact Ui { include \"**/ui/**\" connect to model }\n");
        assertEquals(List.of(), m_errors);
        assertTrue(file.modelLoaded());
        Artifact ui = file.getArchitectureElement("Ui", Artifact.class);
        assertEquals(Set.of("model.default"), targets(ui, "default"));
    }

    @Test
    void utf16FilesWithAByteOrderMarkCompile() throws Exception
    {
        // The byte order mark is encoded with each charset, so both byte orders are tested;
        // parsing must still yield exactly one artifact named "A".
        String rules = "\uFEFFartifact A { include \"**/a/**\" }\n";
        for (var charset : List.of(StandardCharsets.UTF_16BE, StandardCharsets.UTF_16LE))
        {
            ArchitectureFile file = compile(Files.write(root.resolve("rules.arc"), rules.getBytes(charset)));
            assertEquals(List.of(), m_errors);
            assertEquals(List.of("A"), file.getChildren(Artifact.class).stream().map(Artifact::getName).toList());
        }
    }

    @Test
    void unknownArtifactInConnectToIsReportedAtItsLine() throws Exception
    {
        compile("artifact A\n{\n    include \"**/a/**\"\n    connect to Nowhere\n}\n");
        assertEquals(List.of("./rules.arc:4: 'Nowhere' is not defined or not visible from the current context"), m_errors);
    }

    @Test
    void syntaxErrorsAreReportedWithFileLineAndColumn() throws Exception
    {
        String rules = "artifact A\n{\n    include \"**/a/**\"\n    connect to }\n";
        ArchitectureFile file = compile(rules);
        // Four spaces plus "connect to " take 15 characters, so the unexpected closing brace sits
        // at column 16; a syntax error leaves no artifacts in the model.
        assertEquals(List.of("./rules.arc:4: SyntaxError at column 16"), m_errors);
        assertEquals(List.of(), file.getChildren(Artifact.class));

        List<String> messages = new ArrayList<>();
        ArchitectureParser parser = new ArchitectureParser(new MessageReporter()
        {
            @Override
            public void reportMessage(int severity, Position pos, String msg)
            {
                messages.add(pos.getLine() + ":" + pos.getColumn() + " " + msg);
            }
        });
        // The parser signals failure by returning null; the reporter receives the position.
        assertNull(parser.parse(new StringReader(rules), "rules.arc"));
        // Counting from 1, the stray '#' lies at column 26 and is reported as an invalid token
        // instead of a syntax error.
        assertNull(parser.parse(new StringReader("artifact A { include \"x\" # }"), "rules.arc"));
        assertEquals(List.of("4:16 SyntaxError", "1:26 InvalidToken"), messages);
    }
}
