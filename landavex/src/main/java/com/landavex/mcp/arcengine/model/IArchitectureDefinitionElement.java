package com.landavex.mcp.arcengine.model;

/**
 * implemented by all elements of an architecture definition<br>
 */
public interface IArchitectureDefinitionElement
{
  /**
   * The model node that backs this definition element.
   */
  NamedElement getNamedElement();
}
