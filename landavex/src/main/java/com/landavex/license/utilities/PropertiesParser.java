package com.landavex.license.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads key=value lines into a map that keeps the order of the lines. Signatures are checked over
 * the entries in this order, so java.util.Properties (no order, unescaping) cannot be used.
 */
public final class PropertiesParser {

    private PropertiesParser() {
    }

    public static Map<String, String> parse(final InputStream inputStream) throws IOException {
        return parse(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Splits each line at its first '='; the value is kept as written. Blank lines and lines
     * without '=' are skipped.
     */
    public static Map<String, String> parse(final String content) {
        final Map<String, String> result = new LinkedHashMap<>();
        for (String line : content.split("\n")) {
            // Strips the CR of CRLF line endings, so it does not end up in values.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            final int separator = line.indexOf('=');
            // A key must be non-empty: "=x" (separator 0) is skipped like a line without '='.
            if (separator > 0) {
                // A repeated key keeps the position of its first line but the value of its last.
                result.put(line.substring(0, separator), line.substring(separator + 1));
            }
        }
        return result;
    }
}
