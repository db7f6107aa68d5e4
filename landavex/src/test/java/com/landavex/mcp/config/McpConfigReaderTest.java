/*
 * Checks McpConfigReader against config files written into a temporary root. Accepted files are
 * checked for defaults and path handling, and refused files for the start of each error message.
 * Every case rewrites the same file, so the cases within a test run one after another.
 */
package com.landavex.mcp.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class McpConfigReaderTest
{
    @TempDir
    Path root;

    /**
     * Overwrites the config file under the root and reads it, so each call sees only the latest
     * JSON.
     */
    private ValidatedConfig read(String json) throws Exception
    {
        Files.writeString(root.resolve(McpConfigReader.CONFIG_FILE_NAME), json);
        return new McpConfigReader().read(root);
    }

    private String failure(String json)
    {
        // Returns the ConfigException message; the test fails if reading succeeds or throws
        // another type.
        return assertThrows(ConfigException.class, () -> read(json)).getMessage();
    }

    @Test
    void appliesDefaultsAndAcceptsModuleFilter() throws Exception
    {
        Files.createDirectories(root.resolve("rules"));
        Files.writeString(root.resolve("rules/app.arc"), "");
        ValidatedConfig config = read("""
                {"project": {"modules": []}, "arcFiles": ["rules/../rules/app.arc"],
                 "moduleFilter": {"includes": ["app"], "excludes": []}}""");
        assertEquals("java", config.language());
        // The arc path rules/../rules/app.arc comes back absolute and normalised, as
        // root/rules/app.arc.
        assertEquals(List.of(root.toAbsolutePath().resolve("rules/app.arc")), config.arcFiles());
        // A padded language value is accepted, and leaving out arcFiles yields an empty list.
        assertEquals(0, read("{\"language\": \" java \", \"project\": {}}").arcFiles().size());
    }

    @Test
    void refusesBadConfigs() throws Exception
    {
        assertTrue(failure("{\"language\": \"java\"}").startsWith("A 'project' object is required"));
        assertTrue(failure("{\"project\": null}").startsWith("A 'project' object is required"));
        assertTrue(failure("{\"project\": {}, \"arcFiles\": [\"/abs/app.arc\"]}").startsWith("arcFiles[0] must be relative"));
        assertTrue(failure("{\"project\": {}, \"arcFiles\": [\"missing.arc\"]}").startsWith("arcFiles[0] not found"));
        // An empty file may be refused either while parsing or by an emptiness check, so either
        // prefix passes.
        assertTrue(failure("").startsWith("Failed to parse configuration file") || failure("").startsWith("Configuration file is empty"));
        assertTrue(failure("{\"project\": {}, \"cycles\": {\"componentCycleTolerance\": -1}}").startsWith("cycles.componentCycleTolerance"));
        Files.delete(root.resolve(McpConfigReader.CONFIG_FILE_NAME));
        assertTrue(assertThrows(ConfigException.class, () -> new McpConfigReader().read(root)).getMessage().startsWith("Configuration file not found"));
    }
}
