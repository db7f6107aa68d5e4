package com.landavex.license.utilities;

import java.util.ArrayList;
import java.util.List;

public final class StringUtility {

    private StringUtility() {
    }

    /**
     * Converts a multiline string to a list of lines.
     *
     * @param multiLineString string with newline characters to convert to a list of lines
     * @return list of non-empty lines
     */
    public static List<String> multiLineStringToList(final String multiLineString) {
        final List<String> result = new ArrayList<>();
        // A null input gives an empty list, not null.
        if (multiLineString != null) {
            // The split treats any run of CR and LF characters as one separator, so "a\r\n\r\nb"
            // yields ["a", "b"]. A leading newline produces an empty first element, which the next
            // check drops.
            final String[] lines = multiLineString.split("[\n\r]+");
            for (final String line : lines) {
                if (!line.isEmpty()) {
                    result.add(line);
                }
            }
        }
        return result;
    }

}
