/*
 * An empty class under lib that App refers to.
 */
package com.ex.lib;

public class Lib {
}
