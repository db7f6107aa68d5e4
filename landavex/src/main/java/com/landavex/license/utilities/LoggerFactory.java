/*
 * Builds loggers named after a class's simple name, and sends every level's output to stderr. Each
 * level method funnels into log, which prints one "[LEVEL] name: message" line followed by the
 * stack trace of any throwable. Both debug methods read the system property on every call, so
 * setting or clearing it at runtime takes effect on the next call.
 */
package com.landavex.license.utilities;

import java.io.PrintStream;

/**
 * Creates the loggers of the license classes. They write to stderr only: stdout carries the
 * MCP protocol. Debug output is written only when the system property "landavex.debug" is set.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static ILogger getLogger(final Class<?> clazz) {
        return new StdErrLogger(clazz.getSimpleName());
    }

    private static final class StdErrLogger implements ILogger {

        private final String m_name;

        StdErrLogger(final String name) {
            m_name = name;
        }

        @Override
        public void debug(final String message) {
            if (System.getProperty("landavex.debug") != null) {
                log("DEBUG", message, null);
            }
        }

        @Override
        public void debug(final String message, final Object... params) {
            if (System.getProperty("landavex.debug") != null) {
                // Formatting happens only inside the property check, so disabled debug calls never
                // build a string.
                log("DEBUG", format(message, params), null);
            }
        }

        @Override
        public void info(final String message) {
            log("INFO", message, null);
        }

        @Override
        public void warn(final String message) {
            log("WARN", message, null);
        }

        @Override
        public void warn(final String message, final Throwable t) {
            log("WARN", message, t);
        }

        @Override
        public void error(final String message) {
            log("ERROR", message, null);
        }

        @Override
        public void error(final String message, final Throwable t) {
            log("ERROR", message, t);
        }

        /** Replaces each "{}" in the message by the next parameter. */
        private static String format(final String message, final Object... params) {
            final StringBuilder builder = new StringBuilder();
            int start = 0;
            int index = 0;
            int placeholder;
            // The loop stops when parameters or placeholders run out: leftover "{}" stay literal
            // and extra parameters are dropped, while a null parameter array leaves the message
            // unchanged. Example: "a {} b {}" with (1) gives start 0, placeholder 2, appends "a
            // 1", start 4, then stops and appends " b {}" to give "a 1 b {}".
            while (params != null && index < params.length && (placeholder = message.indexOf("{}", start)) >= 0) {
                builder.append(message, start, placeholder).append(params[index++]);
                start = placeholder + 2;
            }
            return builder.append(message.substring(start)).toString();
        }

        private void log(final String level, final String message, final Throwable t) {
            final PrintStream err = System.err;
            // String concatenation prints a null message as "null" rather than failing.
            err.println("[" + level + "] " + m_name + ": " + message);
            if (t != null) {
                t.printStackTrace(err);
            }
        }
    }
}
