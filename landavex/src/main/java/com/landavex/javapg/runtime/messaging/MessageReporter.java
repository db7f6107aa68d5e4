package com.landavex.javapg.runtime.messaging;

/**
 * Receives the messages of lexers and parsers.
 */
public interface MessageReporter
{
    /**
     * @param severity 2 for an error
     * @param pos the position the message is about, may be null
     * @param msg the message key, e.g. "SyntaxError"
     */
    void reportMessage(int severity, Position pos, String msg);
}
