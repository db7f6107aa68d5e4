package com.landavex.javapg.common;

import com.landavex.javapg.runtime.messaging.Position;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Writes the generator's messages, one line each, and counts errors and warnings. The texts come
 * from messages.properties by key. Error and warning lines contain the word "error" or "warning",
 * which is how the Maven log stream tells their level.
 */
public final class Messenger
{
    /**
     * The bundle is loaded once at class initialization. A key missing from it makes print throw
     * MissingResourceException.
     */
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.landavex.javapg.common.messages");

    private static PrintStream s_Out = System.out;
    private static int s_Errors = 0;
    private static int s_Warnings = 0;

    private Messenger()
    {
    }

    public static void init(OutputStream out)
    {
        // A plain stream is wrapped with autoflush, and init also clears both counts.
        s_Out = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
        reset();
    }

    public static void error(Position pos, String key, Object... args)
    {
        ++s_Errors;
        print(pos, "error: ", key, args);
    }

    public static void warning(Position pos, String key, Object... args)
    {
        ++s_Warnings;
        print(pos, "warning: ", key, args);
    }

    public static void message(Position pos, String key, Object... args)
    {
        print(pos, "", key, args);
    }

    public static boolean errorsExist()
    {
        return s_Errors > 0;
    }

    public static int getErrorCount()
    {
        return s_Errors;
    }

    public static int getWarningCount()
    {
        return s_Warnings;
    }

    public static void reset()
    {
        s_Errors = 0;
        s_Warnings = 0;
    }

    private static void print(Position pos, String kind, String key, Object[] args)
    {
        // MessageFormat treats a single quote as the start of a quoted section, so a quote in a
        // message text must be doubled.
        MessageFormat format = new MessageFormat(MESSAGES.getString(key));
        // count is the highest argument index plus one, and extra arguments are ignored. For
        // example, a text using {0} and {2} given one argument shows {1} and {2} empty.
        int count = format.getFormatsByArgumentIndex().length;
        if (args.length < count)
        {
            // arguments a caller leaves out are shown empty
            int given = args.length;
            args = Arrays.copyOf(args, count);
            Arrays.fill(args, given, count, "");
        }
        String where = "";
        if (pos != null)
        {
            where = pos.getInputName() + ':' + pos.getLine() + ':' + pos.getColumn() + ": ";
        }
        s_Out.println(where + kind + format.format(args));
        s_Out.flush();
    }
}
