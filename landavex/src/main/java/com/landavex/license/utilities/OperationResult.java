/*
 * Collects error and warning messages for one named operation; success means there are no errors,
 * whatever the warnings. An error passed with a Throwable is stored as text with the printed stack
 * trace appended. toString lists the counts, then each error, then each warning.
 */
package com.landavex.license.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperationResult
{
    private final List<String> m_errors = new ArrayList<String>();
    private final List<String> m_warnings = new ArrayList<String>();
    private final String m_name;


    public OperationResult()
    {
        m_name = "";
    }


    public OperationResult(String name)
    {
        m_name = name;
    }


    public String getOperation()
    {
        return m_name;
    }


    public synchronized void addError(String message)
    {
        m_errors.add(message);
    }
    // end addError


    public synchronized void addError(String message, Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // Stored as the message, a newline, then the full printStackTrace output.
        m_errors.add(message + "\n" + sw);
    }
    // end addError


    public synchronized void addError(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        m_errors.add(sw.toString());
    }
    // end addError


    public void addMessagesFrom(OperationResult other)
    {
        // Copies only errors; the other result's warnings are not carried over.
        m_errors.addAll(other.m_errors);
    }
    // end addMessagesFrom


    public boolean isSuccess()
    {
        return m_errors.isEmpty();
    }
    // end isSuccess


    public boolean isFailure()
    {
        return !m_errors.isEmpty();
    }
    // end isFailure


    public synchronized List<String> getErrors()
    {
        // Returns a read-only view backed by the list, so errors added later show up through it.
        return Collections.unmodifiableList(m_errors);
    }
    // end getErrors


    public synchronized void addWarning(String warning)
    {
        m_warnings.add(warning);
    }
    // end addWarning


    public synchronized List<String> getWarnings()
    {
        return Collections.unmodifiableList(m_warnings);
    }
    // end getWarnings


    public synchronized boolean hasErrors()
    {
        return !m_errors.isEmpty();
    }
    // end hasErrors


    public synchronized boolean hasWarnings()
    {
        return !m_warnings.isEmpty();
    }
    // end hasWarnings


    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Header format, for example "[load] 2 error(s) and 0 warning(s)"; the name is empty when
        // the no-argument constructor was used.
        builder.append("[").append(m_name).append("] ").append(m_errors.size()).append(" error(s) and ").append(m_warnings.size()).append(
                " warning(s)");

        for (String next : m_errors)
        {
            builder.append("\n<Error> ").append(next);
        }
        for (String next : m_warnings)
        {
            builder.append("\n<Warning> ").append(next);
        }

        return builder.toString();
    }
    // end toString

}
