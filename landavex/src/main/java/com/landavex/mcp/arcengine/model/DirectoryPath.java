/*
 * a directory node in the project's named element tree, whose children include further directory
 * nodes. getDirectoryPath finds or builds the chain of child nodes that leads from this node down
 * to a given directory, and a node removes itself once its last child is gone. Relative paths
 * passed at construction are checked against a fixed form by assertions, which run only when
 * assertions are enabled. Subclasses supply the directory kind through the flag methods, which
 * return false here.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.FileUtility;

import de.schlichtherle.truezip.file.TFile;

import java.util.List;
import java.util.Stack;

/**
 * this class represents a directory within a project and manages subordinates
 */
public abstract class DirectoryPath extends Path implements IDirectoryPath
{
  public interface IVisitor extends INamedElementVisitor
  {
    void visitDirectoryPath(final DirectoryPath directoryPath);
  }

  public interface IDirectoryPathCreator
  {
    DirectoryPath create(NamedElement parent, TFile directory);
  }

  public DirectoryPath(final NamedElement parent)
  {
    super(parent);
  }

  protected DirectoryPath(final NamedElement parent, final TFile file)
  {
    super(parent, file);
  }

  protected DirectoryPath(final NamedElement parent, final String relativeDirectoryPath)
  {
    super(parent, relativeDirectoryPath);
    checkRelativeDirectoryPath(relativeDirectoryPath);
  }

  /**
   * strips any leading run of "../" and reports whether ".." still appears. "../../a/b" leaves
   * "a/b" and passes, while "./a/../b" still contains ".." and fails, as does any later name with
   * two dots in a row.
   */
  private static boolean checkForPathUpInPath(final String relativePath)
  {
    String test = relativePath;
    final String prefix = "../";
    while (test.startsWith(prefix))
    {
      test = test.substring(prefix.length(), test.length());
    }
    return test.contains("..");
  }

  /**
   * accepts "." and ".." as they are. Any other path must use forward slashes, start with "./" or
   * "../", have no trailing slash, no "/./" and no inner "..", and must not end in ".". For
   * example "./src/main" and "../lib" pass, while "src", "./src/" and any path containing a
   * backslash fail.
   */
  private static void checkRelativeDirectoryPath(final String relativeDirectoryPath)
  {
    assert relativeDirectoryPath != null : "Parameter 'relativeDirectoryPath' of method 'checkRelativeDirectoryPath' must not be null";
    if (relativeDirectoryPath.equals(".") || relativeDirectoryPath.equals(".."))
    {
      return;
    }
    assert relativeDirectoryPath.indexOf('\\') == -1 : "'relativeDirectoryPath' must not contain '\\': " + relativeDirectoryPath;
    assert !(relativeDirectoryPath.startsWith("/") || relativeDirectoryPath.endsWith("/")) : "'relativeDirectoryPath' must not start/end with '/': "
        + relativeDirectoryPath;
    assert !checkForPathUpInPath(relativeDirectoryPath) : "'relativeDirectoryPath' must not contain '/../': " + relativeDirectoryPath;
    assert relativeDirectoryPath.startsWith(".") || relativeDirectoryPath.startsWith("..") : "'relativeDirectoryPath' must start with '.' or '..': "
        + relativeDirectoryPath;
    assert !relativeDirectoryPath.contains("/./") : "'relativeDirectoryPath' must not contain '/./': " + relativeDirectoryPath;
    assert relativeDirectoryPath.length() == 1 || !relativeDirectoryPath.endsWith(".") : "'relativeDirectoryPath' must not end with '.': " + relativeDirectoryPath;
    assert relativeDirectoryPath.length() == 1 || relativeDirectoryPath.startsWith("..") ||
        relativeDirectoryPath.charAt(1) == '/' : "Parameter 'relativeDirectoryPath' of method 'checkRelativeDirectoryPath' must start with './'";
    assert relativeDirectoryPath.length() < 3 || !relativeDirectoryPath.startsWith("..") ||
        relativeDirectoryPath.charAt(2) == '/' : "Parameter 'relativeDirectoryPath' of method 'checkRelativeDirectoryPath' must start with '../'";
  }

  @Override
  public final NamedElement getNamedElement()
  {
    return this;
  }

  @Override
  protected void lastChildRemoved()
  {
    remove();
  }

  @Override
  public boolean removeOnLastChildRemoval()
  {
    return true;
  }

  /**
   * true when file is this directory itself or lies anywhere below it.
   */
  public final boolean isOwnerOf(final TFile file)
  {
    assert file != null : "Parameter 'file' of method 'isOwnerOf' must not be null";
    final TFile root = getFile();
    return root.equals(file) || root.isParentOf(file);
  }

  public boolean isAutomatic()
  {
    return false;
  }

  /**
   * directory must be this node's own directory or lie beneath it, because the upward walk ends
   * only on reaching getFile(). The stack holds the levels in between, topmost first out: with
   * this node at /p and directory /p/a/b, /p/a is popped first and matched or created as a child,
   * then /p/a/b is handled under it. Returns this when directory equals the node's own file.
   */
  public final DirectoryPath getDirectoryPath(final IDirectoryPathCreator creator, final TFile directory)
  {
    assert creator != null : "Parameter 'creator' of method 'getDirectoryPath' must not be null";
    assert directory != null : "Parameter 'directory' of method 'getDirectoryPath' must not be null";

    final Stack<TFile> parents = new Stack<>();

    DirectoryPath current = this;
    TFile currentDirectory = directory;
    while (!FileUtility.areEqual(currentDirectory, getFile()))
    {
      parents.push(currentDirectory);
      currentDirectory = currentDirectory.getParentFile();
    }

    while (!parents.isEmpty())
    {
      DirectoryPath found = null;

      currentDirectory = parents.pop();
      final List<DirectoryPath> directoryPaths = current.getChildren(DirectoryPath.class);
      for (final DirectoryPath nextDirectoryPath : directoryPaths)
      {
        if (nextDirectoryPath.getFile().equals(currentDirectory))
        {
          found = nextDirectoryPath;
          break;
        }
      }

      if (found == null)
      {
        found = creator.create(current, currentDirectory);
        current.addChild(found);
      }

      current = found;
    }

    return current;
  }

  public boolean isRootDirectory()
  {
    return false;
  }

  public boolean mayContainSourceFiles()
  {
    return false;
  }

  @Override
  public void accept(final INamedElementVisitor visitor)
  {
    if (visitor instanceof IVisitor)
    {
      ((IVisitor) visitor).visitDirectoryPath(this);
    }
    else
    {
      super.accept(visitor);
    }
  }

}
