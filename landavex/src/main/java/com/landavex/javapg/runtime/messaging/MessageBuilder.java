package com.landavex.javapg.runtime.messaging;

/**
 * A message reporter that writes each message with its position to standard error.
 */
public class MessageBuilder implements MessageReporter
{
    @Override
    public void reportMessage(final int severity, final Position pos, final String msg)
    {
        // A severity of 2 or more gets the "error: " prefix. A null position drops the position
        // prefix.
        System.err.println((pos == null ? "" : pos + ": ") + (severity >= 2 ? "error: " : "") + msg);
    }
}
