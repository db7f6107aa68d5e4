/*
 * Represents the project root directory as a path element with no parent, keeping the original NIO
 * path alongside the TFile built from it.
 */
package com.landavex.mcp.arcengine.model;

import de.schlichtherle.truezip.file.TFile;

/**
 * This class represents the project root directory.
 */
public class ProjectRoot extends DirectoryPath implements IBaseDirectory
{
    private final java.nio.file.Path m_path;

    public ProjectRoot(java.nio.file.Path dir)
    {
        super(null, new TFile(dir.toFile()));
        m_path = dir;
    }

    public java.nio.file.Path getRootPath()
    {
        return m_path;
    }

    @Override
    public TFile getDirectoryFile()
    {
        return getFile();
    }

    @Override
    public boolean contributesToIdentifyingPath()
    {
        // Its name is not prefixed onto the identifying paths of elements below it.
        return false;
    }
}
