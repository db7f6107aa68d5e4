/*
 * An element assignable to an artifact; isExternal defaults to asking its named element.
 */
package com.landavex.mcp.arcengine.model;

public interface IAssignableToArtifact extends IArchitectureFilterNameProvider
{
   public NamedElement getNamedElement();
    
   public boolean isNew();

   public default boolean isExternal()
   {
      return getNamedElement().isExternal();
   }
}
