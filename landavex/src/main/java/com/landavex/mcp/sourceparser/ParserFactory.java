package com.landavex.mcp.sourceparser;

import com.fasterxml.jackson.databind.JsonNode;
import com.landavex.mcp.sourceparser.java.EcjParser;
import com.landavex.mcp.sourceparser.model.Model;
import com.landavex.mcp.sourceparser.spi.IParser;

import java.nio.file.Path;
import java.util.Locale;

/**
 * Creates the parser for a project's language.
 */
public final class ParserFactory
{
    /**
     * Not instantiable; parsers are made only through create.
     */
    private ParserFactory()
    {
    }

    /**
     * @param language the configured language; null means java
     * @param projectRoot the project root; source file paths in the model are relative to it
     * @param configDir the directory of the configuration; source roots and classpath entries are relative to it
     * @param projectConfig the configuration's {@code project} block
     * @param previousModel the cached model, or null
     * @throws IllegalArgumentException for an unknown language or an invalid project block
     */
    public static IParser create(String language, Path projectRoot, Path configDir, JsonNode projectConfig, Model previousModel)
    {
        // Surrounding blanks and case are ignored, so " Java " picks the Java parser. The error
        // message still shows the language as configured.
        var lang = language == null ? "java" : language.strip().toLowerCase(Locale.ROOT);
        if (lang.equals("java"))
        {
            return new EcjParser(projectRoot, configDir, projectConfig, previousModel);
        }
        throw new IllegalArgumentException("Unsupported language '" + language + "'; supported: java");
    }
}
