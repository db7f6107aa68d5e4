/*
 * Argument checks that throw IllegalArgumentException when a condition fails, plus collectAll,
 * which renders a throwable and its causes as text. The overloads that take a message embed it in
 * the exception text; for example, assureNotNull(null, "x") throws with "Argument must not be null
 * (x)".
 */
package com.landavex.license.utilities;

import java.util.Collection;
import java.util.Map;

public final class ExceptionUtility
{

    private ExceptionUtility()
    {
        super();
    }


    public static void assureTrue(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalArgumentException("Condition must be true");
        }
    }
    // end assureTrue


    public static void assureTrue(boolean condition, String message)
    {
        // The message is checked first, so a null message throws even when the condition holds.
        if (message == null)
        {
            throw new IllegalArgumentException("'message' must not be null");
        }

        if (!condition)
        {
            throw new IllegalArgumentException("Condition must be true (" + message + ")");
        }
    }
    // end assureTrue


    public static void assureNull(Object object)
    {
        if (object != null)
        {
            throw new IllegalArgumentException("Argument must be null");
        }
    }
    // end assureNull


    public static void assureNotNull(Object object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Argument must not be null");
        }
    }
    // end assureNotNull


    public static void assureNotNull(Object object, String message)
    {
        if (message == null)
        {
            throw new IllegalArgumentException("'message' must not be null");
        }

        if (object == null)
        {
            throw new IllegalArgumentException("Argument must not be null (" + message + ")");
        }
    }
    // end assureNotNull


    public static void assureNotEmpty(String object)
    {
        if (object == null || object.isEmpty())
        {
            throw new IllegalArgumentException("String argument must not be null or empty");
        }
    }


    public static void assureNotEmpty(Collection<?> object)
    {
        if (object == null || object.isEmpty())
        {
            throw new IllegalArgumentException("Collection argument must not be null or empty");
        }
    }
    // end assureNotEmpty


    public static void assureNotEmpty(Map<?, ?> object)
    {
        if (object == null || object.isEmpty())
        {
            throw new IllegalArgumentException("Map argument must not be null or empty");
        }
    }
    // end assureNotEmpty


    public static void assureInstanceOf(Object object, Class<?> clazz)
    {
        // A null object is never an instance, so it always throws; a null clazz raises
        // NullPointerException instead.
        if (!clazz.isInstance(object))
        {
            throw new IllegalArgumentException("Unexpected class '" + clazz.getName() + "': " + object);
        }
    }
    // end assureInstanceOf


    public static void fail(String message)
    {
        // Throws in every case: with the given message, or with a fixed text when the message is
        // null.
        if (message == null)
        {
            throw new IllegalArgumentException("'message' must not be null");
        }

        throw new IllegalArgumentException(message);
    }
    // end fail


    public static String collectAll(Throwable exc)
    {
        // Walks the cause chain, appending each throwable's toString and then its stack frames,
        // one per line; a null argument yields an empty string. The 1024 is only the initial
        // capacity.
        StringBuilder builder = new StringBuilder(1024);
        for (Throwable next = exc; next != null; next = next.getCause())
        {
            builder.append(next).append("\n");
            StackTraceElement[] ste = next.getStackTrace();
            for (StackTraceElement stackTraceElement : ste)
            {
                builder.append(stackTraceElement.toString()).append("\n");
            }
        }
        return builder.toString();
    }
    // end collectAll

}
