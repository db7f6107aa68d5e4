/*
 * touch passes this Base to the static Helper.help call.
 */
package com.ex.core;

import com.ex.core.util.Helper;

public class Base
{
    protected int count;

    public void touch()
    {
        Helper.help(this);
    }
}
