/*
 * Runs the Java parser over the sample project and checks the resulting model: component ids,
 * source paths, typed edges with their line sites, the recorded syntax error, and the package
 * cycle found from the model. It also checks that create refuses an unknown language and a project
 * block whose modules entry is not a list. The two static helpers locate the sample project on the
 * test classpath and read the project block from its architecture-mcp.json.
 */
package com.landavex.mcp.sourceparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landavex.mcp.sourceanalysis.CycleAnalyzer;
import com.landavex.mcp.sourceparser.model.Model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParserFactoryTest
{
    /** The two-module sample project: app depends on core, App extends Base and news a Helper, Broken has a syntax error. */
    static Path sampleProject() throws Exception
    {
        return Path.of(ParserFactoryTest.class.getResource("/sample-project").toURI());
    }

    static JsonNode sampleProjectBlock() throws Exception
    {
        return new ObjectMapper().readTree(sampleProject().resolve("architecture-mcp.json").toFile()).get("project");
    }

    @Test
    void parsesSampleProjectIntoModel() throws Exception
    {
        var root = sampleProject();
        var parser = ParserFactory.create("java", root, root, sampleProjectBlock(), null);
        var progress = new ArrayList<String>();
        // The listener records every progress note as "note done/total"; only the last one is
        // checked.
        Model model = parser.refresh((note, done, total) -> progress.add(note + " " + done + "/" + total));

        // Four source files, two per module, give a final note of parse 4/4.
        assertEquals("parse 4/4", progress.getLast());
        // Each component id joins module, package path and class name, as in
        // core/com/ex/core/util/Helper.
        assertEquals(List.of("app/com/ex/app/App", "app/com/ex/app/Broken", "core/com/ex/core/Base", "core/com/ex/core/util/Helper"),
            model.components().stream().map(Model.Component::componentId).toList());
        var app = model.components().getFirst();
        assertEquals("app/src/main/java/com/ex/app/App.java", app.sourceFile());
        assertEquals(List.of("com.ex.app.App"), app.contains());
        assertEquals(List.of(
            "app/com/ex/app/App -EXTENDS-> core/com/ex/core/Base [6]",
            "app/com/ex/app/App -USES-> core/com/ex/core/Base [6]",
            "app/com/ex/app/App -NEW-> core/com/ex/core/util/Helper [8]",
            "app/com/ex/app/App -USES-> core/com/ex/core/util/Helper [8]",
            "core/com/ex/core/Base -CALLS-> core/com/ex/core/util/Helper [11]",
            "core/com/ex/core/util/Helper -USES-> core/com/ex/core/Base [7]"),
            model.edges().stream().map(e -> e.from() + " -" + e.kind() + "-> " + e.to() + " "
                    + e.sites().stream().map(Model.Site::line).toList().toString()).toList());

        // The syntax error comes back in the model, which is still the current one.
        assertTrue(model.parseFailed());
        var error = model.syntaxErrors().getFirst();
        assertEquals(List.of("app/com/ex/app/Broken", 5, 11), List.of(error.component(), error.line(), error.column()));
        assertTrue(error.message().startsWith("Syntax error on token \"=\""), error.message());
        assertSame(model, parser.currentModel());
        assertFalse(parser.isStale());
        assertEquals(List.of(), parser.configWarnings());
        // The module scope maps each module name to its source roots, relative to the project
        // root.
        assertEquals(Map.of("app", List.of("app/src/main/java"), "core", List.of("core/src/main/java")), parser.moduleScope());

        // Base calls Helper and Helper uses Base, so their two packages form one cycle; nodes are
        // sorted because their order is not fixed here.
        var packageCycles = new CycleAnalyzer().analyze(model).packageCycles();
        assertEquals(List.of(List.of("core/com/ex/core", "core/com/ex/core/util")),
            packageCycles.stream().map(c -> c.nodes().stream().sorted().toList()).toList());
    }

    @Test
    void rejectsUnknownLanguageAndBadProjectBlock() throws Exception
    {
        var root = sampleProject();
        assertThrows(IllegalArgumentException.class, () -> ParserFactory.create("kotlin", root, root, sampleProjectBlock(), null));
        // An object in place of the modules list is refused.
        var bad = new ObjectMapper().readTree("{\"modules\": {}}");
        assertThrows(IllegalArgumentException.class, () -> ParserFactory.create(" Java ", root, root, bad, null));
    }
}
