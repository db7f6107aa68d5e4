/*
 * Exposes a file's identifying path, its absolute path and its TFile handle.
 */
package com.landavex.mcp.arcengine.model;

import de.schlichtherle.truezip.file.TFile;

public interface IFile
{
   public String getIdentifyingPath();
   
   public String getAbsolutePath();
   
   public TFile getFile();
}
