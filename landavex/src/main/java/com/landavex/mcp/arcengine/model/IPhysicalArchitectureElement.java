/*
 * A physical element with a named element, paths, names and a file; by default its contained file
 * elements are an immutable list holding only itself.
 */
package com.landavex.mcp.arcengine.model;

import de.schlichtherle.truezip.file.TFile;

import java.util.List;

public interface IPhysicalArchitectureElement
{
   public NamedElement getElement();

   public String getIdentifyingPath();

   public String getShortName();

   public List<String> getApplyNames();

   public TFile getFile();
   
   public default List<? extends IPhysicalArchitectureElement> getContainedFileElements()
   {
      return List.of(this);
   }

}
