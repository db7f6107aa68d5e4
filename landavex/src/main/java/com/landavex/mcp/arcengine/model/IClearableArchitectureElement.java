/*
 * Declares a single clear operation for architecture elements that can be emptied.
 */
package com.landavex.mcp.arcengine.model;

public interface IClearableArchitectureElement
{
   public void clear();
}
