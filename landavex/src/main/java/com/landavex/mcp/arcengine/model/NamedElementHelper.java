package com.landavex.mcp.arcengine.model;

/**
 * Some package private utilities
 */
final class NamedElementHelper
{
    private NamedElementHelper()
    {
    }

    /**
     * Returns <code>true</code> if the given <code>clazz</code> is assignable
     * to one of the given <code>stopClasses</code>.
     */
    static boolean isStopElement(final Class< ? > clazz, final Class< ? >... stopClasses)
    {
        // A null or empty stopClasses means nothing stops the descent.
        boolean stop = false;
        if (stopClasses != null)
        {
            for (final Class< ? > stopper : stopClasses)
            {
                if (stopper.isAssignableFrom(clazz))
                {
                    stop = true;
                    break;
                }
            }
        }
        return stop;
    }
}
