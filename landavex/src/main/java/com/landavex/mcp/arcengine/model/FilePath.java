/*
 * a file node in the project's element tree that remembers the modification time it had when read,
 * so later calls can tell whether the file on disk has changed. A timestamp of -1 marks the time
 * as unknown; the constructors that take no TFile set it, as does setTimestamp(-1).
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.StringUtility;

import de.schlichtherle.truezip.file.TFile;

import java.util.Date;

/**
 * this class represents a file and contains information about that file.
 */
public abstract class FilePath extends Path implements IFile
{
  private long m_timestamp;

  public interface IVisitor extends INamedElementVisitor
  {
    void visitFilePath(final FilePath filePath);
  }

  protected FilePath(final NamedElement parent)
  {
    super(parent);
    m_timestamp = -1;
  }

  protected FilePath(final NamedElement parent, final TFile file)
  {
    super(parent, file);
    m_timestamp = file.lastModified();
  }

  protected FilePath(final NamedElement parent, final TFile file, final long timestamp)
  {
    super(parent, file);
    m_timestamp = timestamp;
  }

  protected FilePath(final NamedElement parent, final TFile file, final IBaseDirectory baseDirectory)
  {
    super(parent, file, baseDirectory);
    m_timestamp = file.lastModified();
  }

  protected FilePath(final NamedElement parent, final String path)
  {
    super(parent, path);
    m_timestamp = -1;
  }

  /**
   * the extension includes the dot: "Foo.java" gives ".java", and a name without a dot gives "".
   */
  public String getExtension()
  {
    final String fileName = getShortName();
    final int dotPos = fileName.lastIndexOf('.');
    if (dotPos >= 0)
    {
      return fileName.substring(dotPos);
    }
    else
    {
      return "";
    }
  }

  public final long getTimestamp()
  {
    return m_timestamp;
  }

  public final void setTimestamp(final long timestamp)
  {
    m_timestamp = timestamp;
  }

  /**
   * compares the stored time with the file's current one, so a stored -1 counts as modified
   * whenever the file reports any other value.
   */
  public final boolean isModified()
  {
    return m_timestamp != getFile().lastModified();
  }

  /**
   * null while the timestamp is unknown, otherwise the time formatted for the current locale.
   */
  public final String getLastFileModification()
  {
    if (m_timestamp != -1)
    {
      return StringUtility.getDateTimeStringFromLocale(new Date(m_timestamp));
    }
    else
    {
      return null;
    }
  }

  @Override
  public void accept(final INamedElementVisitor visitor)
  {
    if (visitor instanceof IVisitor)
    {
      ((IVisitor) visitor).visitFilePath(this);
    }
    else
    {
      super.accept(visitor);
    }
  }

}
