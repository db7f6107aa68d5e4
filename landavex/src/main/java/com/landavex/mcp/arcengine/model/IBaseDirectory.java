/*
 * Describes a base directory backed by a TrueZIP TFile, whose createFile resolves a relative path
 * against that directory into a normalized absolute file.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.FileUtility;

import de.schlichtherle.truezip.file.TFile;

public interface IBaseDirectory
{
   public NamedElement getNamedElement();
   
   public TFile getDirectoryFile();
   
   @SuppressWarnings("squid:S901")             
   public default TFile createFile(final String relativePath)
   {
      // Both preconditions are checked only when assertions are enabled.
      assert relativePath != null && relativePath.length() > 0 : "Parameter 'relativePath' of method 'createFile' must not be empty";
      assert (FileUtility.isRelativePath(relativePath)) : "Not a relative path: " + relativePath;
      return new TFile(getDirectoryFile(), relativePath).getNormalizedAbsoluteFile();      
   }
   
   /**
    * Returns true unless an implementation overrides it.
    */
   public default boolean contributesToIdentifyingPath()
   {
      return true;
   }
}
