/*
 * An empty class under docs that no shown class references.
 */
package com.ex.docs;

public class Doc {
}
