package com.landavex.mcp.config;

/**
 * A configuration problem, with a message phrased for end users.
 */
public class ConfigException extends Exception
{
    public ConfigException(final String message)
    {
        super(message);
    }

    /**
     * Wraps a lower-level failure, keeping it as cause for diagnostics.
     */
    public ConfigException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
