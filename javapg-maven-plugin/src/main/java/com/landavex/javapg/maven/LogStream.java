/*
 * Sends the generator's byte output to the Maven log one line at a time, choosing each line's
 * level from its text.
 */
package com.landavex.javapg.maven;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.maven.plugin.logging.Log;

final class LogStream extends OutputStream
{
    private StringBuffer buffer = new StringBuffer (128);
    private Log          log;

    LogStream (final Log log)
    {
        this.log = log;
    }

    @Override
    public void write (final int b) throws IOException
    {
        buffer.append ((char) b);
        if (b == '\n')
        {
            // "error" is tested first, so a line containing both words is logged as an error; the
            // match is case-sensitive.
            if (buffer.indexOf ("error") != -1)
                log.error (buffer);
            else if (buffer.indexOf ("warning") != -1)
                log.warn (buffer);
            else
                log.info (buffer);
            buffer.setLength (0);
        }
    }
}
