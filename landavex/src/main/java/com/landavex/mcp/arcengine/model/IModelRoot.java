/*
 * A marker interface that declares no members.
 */
package com.landavex.mcp.arcengine.model;

public interface IModelRoot
{
}
