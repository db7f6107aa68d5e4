/*
 * A file entry tied to a named element, which by default reports that it contains source files.
 */
package com.landavex.mcp.arcengine.model;

public interface IDirectoryPath extends IFile
{
   public NamedElement getNamedElement();
    
   public default boolean containsSourceFiles()
   {
      return true;
   }
}
