/*
 * App extends Base and creates a Helper in a field initialiser.
 */
package com.ex.app;

import com.ex.core.Base;
import com.ex.core.util.Helper;

public class App extends Base
{
    Helper helper = new Helper();
}
