package com.landavex.javapg.parser;

import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.generated.PGenParser;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;

/**
 * The parser of grammar files; its syntax errors go to the Messenger.
 */
public class Parser extends PGenParser
{
    /**
     * One reporter shared by all parser instances. It holds no state of its own.
     */
    private static final MessageReporter REPORTER = new MessageReporter()
    {
        public void reportMessage(int severity, Position pos, String msg)
        {
            // severity 2 is an error
            if (severity >= 2)
                Messenger.error(pos, msg);
            else
                Messenger.warning(pos, msg);
        }
    };

    public Parser()
    {
        super(REPORTER);
    }
}
