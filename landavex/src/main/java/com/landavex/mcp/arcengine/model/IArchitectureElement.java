package com.landavex.mcp.arcengine.model;

/**
 * implemented by all artifacts and scheme declarations of an architecture definition.
 */
public interface IArchitectureElement extends IArchitectureDefinitionElement
{
  /**
   * Line in the defining file where the element is declared.
   */
  int getLineNumber();
}
