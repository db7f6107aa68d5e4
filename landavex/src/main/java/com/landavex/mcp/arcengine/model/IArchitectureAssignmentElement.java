package com.landavex.mcp.arcengine.model;

/**
 * implemented by all elements of an architecture definition that may be assigned to another element (namely by filters):<br>
 * artifacts, connectors and interfaces.
 */
public interface IArchitectureAssignmentElement extends IArchitectureDefinitionElement
{
  /**
   * The model element that filters assign to this definition element.
   */
  NamedElement getRepresentedElement();
}
