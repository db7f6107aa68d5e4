package com.landavex.license.utilities;

/**
 * Logging abstraction used by the license classes.
 */
public interface ILogger
{

    void debug(String message);
    // end debug

    void debug(String message, Object... params);
    // end debug


    void info(String message);
    // end info


    void warn(String message);
    // end warn


    void warn(String message, Throwable t);
    // end warn


    void error(String message);
    // end error


    void error(String message, Throwable t);
    // end error

}
