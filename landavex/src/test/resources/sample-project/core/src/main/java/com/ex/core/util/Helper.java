/*
 * help takes a Base and does nothing, so util uses core.
 */
package com.ex.core.util;

import com.ex.core.Base;

public class Helper
{
    public static void help(Base base)
    {
    }
}
