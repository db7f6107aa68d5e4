/*
 * Returns o0, o1 and so on from a shared static counter.
 */
package com.acme.core.util;

public final class Ids
{
    private static int s_next;

    public static String next()
    {
        return "o" + s_next++;
    }
}
