/*
 * Checks how JavaProjectSpec reads a project block: which shapes it refuses, how it fills module
 * fields and expands the home directory, and which warnings validate returns when given a scanned
 * model or no model.
 */
package com.landavex.mcp.sourceparser.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.landavex.mcp.sourceparser.model.Model;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class JavaProjectSpecTest
{
    private static JavaProjectSpec spec(String json) throws Exception
    {
        return JavaProjectSpec.from(new ObjectMapper().readTree(json));
    }

    @Test
    void rejectsMalformedBlocks()
    {
        // Each input breaks one rule: not an object, no modules, modules not a list, a module
        // without a name, a blank name, a name with a slash, a repeated name, and a classpath
        // given as a string.
        for (var json : List.of("[]", "{}", "{\"modules\": {}}", "{\"modules\": [{\"sourceRoots\": []}]}",
            "{\"modules\": [{\"name\": \" \"}]}", "{\"modules\": [{\"name\": \"a/b\"}]}",
            "{\"modules\": [{\"name\": \"a\"}, {\"name\": \"a\"}]}", "{\"modules\": [{\"name\": \"a\", \"classpath\": \"x.jar\"}]}"))
        {
            assertThrows(IllegalArgumentException.class, () -> spec(json), json);
        }
    }

    @Test
    void readsModulesAndExpandsHomeInClasspath() throws Exception
    {
        var spec = spec("""
                {"javaRelease": 17, "modules": [{"name": "core", "sourceRoots": ["src/main/java"],
                 "generatedSourceRoots": ["build/gen"], "classpath": ["~/.m2/x.jar", "/opt/y.jar", "lib/~/z.jar"]}]}""");
        // javaRelease is given as the number 17 and read back as the string "17".
        assertEquals("17", spec.javaRelease());
        var module = spec.modules().getFirst();
        // Only a leading ~/ becomes the user.home property; an absolute path and a ~ inside a path
        // stay as written.
        assertEquals(List.of(System.getProperty("user.home") + "/.m2/x.jar", "/opt/y.jar", "lib/~/z.jar"), module.classpath());
        // allSourceRoots lists sourceRoots first, then generatedSourceRoots.
        assertEquals(List.of("src/main/java", "build/gen"), module.allSourceRoots());
        assertEquals(List.of(), module.dependsOn());
        assertEquals(null, module.moduleRoot());
    }

    @Test
    void warnsAboutStaleDependsOnSharedRootsAndEmptyModules() throws Exception
    {
        var spec = spec("""
                {"modules": [{"name": "a", "sourceRoots": ["shared/src"], "dependsOn": ["ghost"]},
                             {"name": "b", "generatedSourceRoots": ["shared/./src"], "dependsOn": ["a"]}]}""");
        var base = Path.of("/work/p");
        // The model indexes one file, in module a only, so module b indexed nothing.
        var model = new Model(List.of(new Model.Component("a/X", "a", "shared/src/X.java", List.of("X"), "0", false)),
            List.of(), List.of(), List.of(), List.of());

        var warnings = spec.validate(base, model);
        assertEquals(3, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).startsWith("Module 'a' dependsOn 'ghost', which names no configured module"));
        // shared/./src normalises to shared/src, so both modules claim /work/p/shared/src.
        assertTrue(warnings.get(1).startsWith("Source root '" + base.resolve("shared/src") + "' is claimed by modules [a, b]"));
        assertTrue(warnings.get(2).startsWith("Module 'b' indexed no source file"));
        assertTrue(warnings.stream().allMatch(w -> w.contains("generate_config")));
        // Without a scan there is nothing to say about indexed files.
        assertEquals(warnings.subList(0, 2), spec.validate(base, null));
    }
}
