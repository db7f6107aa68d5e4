package com.landavex.foundation;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtility
{
    private StringUtility()
    {
    }

    /**
     * Turns a mixed case name into words, e.g. "mixedCaseName" into "Mixed Case Name".
     */
    public static String convertMixedCaseToHumanizedString(final String mixedCase)
    {
        // An empty name gives an empty string; only the first character is uppercased, and the
        // rest keep their case.
        final StringBuilder builder = new StringBuilder(mixedCase.length() + 8);
        for (int i = 0; i < mixedCase.length(); i++)
        {
            final char c = mixedCase.charAt(i);
            if (i == 0)
            {
                builder.append(Character.toUpperCase(c));
            }
            else
            {
                // A space goes only before an uppercase letter that follows a non-uppercase one,
                // so capital runs stay joined: "parseURLName" gives "Parse URLName".
                if (Character.isUpperCase(c) && !Character.isUpperCase(mixedCase.charAt(i - 1)))
                {
                    builder.append(' ');
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The date and time in the default locale's medium format.
     */
    public static String getDateTimeStringFromLocale(final Date date)
    {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }
}
