/*
 * Parses the sample project, writes the model inside a CachedModel to a JSON file and reads it
 * back, then checks that a parser seeded with the loaded model is not stale. It also shows that
 * lists left out of model JSON load as empty lists.
 */
package com.landavex.mcp.analyzer.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landavex.mcp.sourceparser.ParserFactory;
import com.landavex.mcp.sourceparser.model.Model;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedModelTest
{
    /** Configured as ModelManager's mapper, which writes the model cache and the baselines. */
    private static final ObjectMapper JSON =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @TempDir
    Path dir;

    @Test
    void modelSurvivesCacheFileAndWarmStart() throws Exception
    {
        var root = Path.of(getClass().getResource("/sample-project").toURI());
        JsonNode project = JSON.readTree(root.resolve("architecture-mcp.json").toFile()).get("project");
        Model model = ParserFactory.create("java", root, root, project, null).refresh((note, done, total) -> {});

        var file = dir.resolve(".model-cache.json").toFile();
        JSON.writeValue(file, new CachedModel("fp", model));
        // The written model has no parseFailed field, so that flag is not stored in the cache.
        assertFalse(JSON.readTree(file).get("model").has("parseFailed"));
        var loaded = JSON.readValue(file, CachedModel.class);
        // Equality here means every field of the model comes back unchanged after the write and
        // read.
        assertEquals(new CachedModel("fp", model), loaded);

        // A warm start from the loaded model finds the sources unchanged.
        var warm = ParserFactory.create("java", root, root, project, loaded.model());
        // The last create argument seeds the parser with the loaded model, and no refresh call is
        // made before these checks.
        assertEquals(model, warm.currentModel());
        assertFalse(warm.isStale());

        // Lists missing from an older or hand-edited file load as empty lists.
        var partial = JSON.readValue("{\"components\": [], \"edges\": [{\"from\": \"a/X\", \"to\": \"a/Y\", \"kind\": \"USES\"}]}",
            Model.class);
        assertEquals(List.of(), partial.syntaxErrors());
        assertEquals(List.of(), partial.edges().getFirst().sites());
    }
}
