/*
 * stands for a source file outside the project, identified only by a slash-separated filter name
 * and created with no parent; it always reports itself as new and external.
 */
package com.landavex.mcp.arcengine.model;

public class ExternalSourceFile extends NamedElement implements IAssignableToArtifact
{
  private final String m_filterName;

  /**
   * a name already starting with "External/" is kept. Otherwise every dot becomes a slash and the
   * prefix is added, so "com.x.Foo" becomes "External/com/x/Foo" with short name "Foo".
   */
  public ExternalSourceFile(final String fqn)
  {
    super(null);
    if (fqn.startsWith("External/"))
    {
      m_filterName = fqn;
    }
    else
    {
      m_filterName = "External/" + fqn.replace('.', '/');
    }
  }

  @Override
  public NamedElement getNamedElement()
  {
    return this;
  }

  @Override
  public String getName()
  {
    return m_filterName;
  }

  @Override
  public boolean isNew()
  {
    return true;
  }

  @Override
  public String getShortName()
  {
    final int slash = m_filterName.lastIndexOf('/');
    assert slash > 0;
    return m_filterName.substring(slash + 1);
  }

  @Override
  public String getArchitectureFilterName()
  {
    return m_filterName;
  }

  @Override
  public boolean isExternal()
  {
    return true;
  }

}
