/*
 * a named scope of architecture elements that records violation and deprecation flags and looks
 * elements up by name and type.
 */
package com.landavex.mcp.arcengine.model;

public interface IArchitectureElementContainer
{
  boolean hasViolations();

  void setHasViolations(boolean value);

  boolean hasDeprecations();

  void setHasDeprecations(boolean value);

  <T> T getArchitectureElement(final String name, final Class<T> clazz);

  <T> T resolveName(final String name, final Class<T> clazz);

  NamedElement getContainer();

  String getName();

  /**
   * an unqualified name is first tried as an element of the requested type, then as a nested
   * container whose "default" element is returned. A qualified name looks up getIdent() as a
   * nested container and resolves ident.shiftLeft() inside it recursively. Any failed lookup
   * yields null.
   */
  default <T> T findConnectorOrInterface(final Identifier ident, final Class<T> clazz)
  {
    if (ident.getQualifier() == null)
    {
      final T result = getArchitectureElement(ident.getIdent(), clazz);
      if (result == null)
      {
        final IArchitectureElementContainer artifact = getArchitectureElement(ident.getIdent(), IArchitectureElementContainer.class);
        if (artifact == null)
        {
          return null;
        }
        return artifact.getArchitectureElement("default", clazz);
      }
      return result;
    }
    final IArchitectureElementContainer artifact = getArchitectureElement(ident.getIdent(), IArchitectureElementContainer.class);
    if (artifact == null)
    {
      return null;
    }
    return artifact.findConnectorOrInterface(ident.shiftLeft(), clazz);
  }
}
