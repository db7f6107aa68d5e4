/*
 * names a connection scheme declared in an architecture file and keeps its defining file, its
 * line, and the names of its from and to artifact classes. The scheme's connections are appended
 * one by one through addConnection and read back through getConnections as a read-only view. The
 * scheme sits in the named element tree under the parent passed in, and its qualified name part is
 * the short name prefixed with "scheme ".
 */
package com.landavex.mcp.arcengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConnectionScheme extends NamedElement implements IArchitectureElement
{
  private final String m_name;
  private final FilePath m_definingFile;
  private final int m_lineNumber;
  private final String m_fromClassName;
  private final String m_toClassName;

  private List<ConnectionSchemeConnection> m_connections = new ArrayList<>();

  public interface IVisitor extends INamedElementVisitor
  {
    void visitConnectionScheme(final ConnectionScheme connectionScheme);
  };

  public ConnectionScheme(final NamedElement parent, final String name, final FilePath definingFile, final int line, final String fromClassName, final String toClassName)
  {
    super(parent);
    m_name = name;
    m_definingFile = definingFile;
    m_lineNumber = line;
    m_connections = new ArrayList<ConnectionSchemeConnection>();
    m_fromClassName = fromClassName;
    m_toClassName = toClassName;
  }

  /**
   * the copy takes the scalar fields and shares the very same connection list as copyFrom, so a
   * connection added to either object later shows up in both.
   */
  public ConnectionScheme(final NamedElement parent, final ConnectionScheme copyFrom)
  {
    super(parent);
    m_name = copyFrom.m_name;
    m_definingFile = copyFrom.m_definingFile;
    m_lineNumber = copyFrom.m_lineNumber;
    m_connections = copyFrom.m_connections;
    m_fromClassName = copyFrom.m_fromClassName;
    m_toClassName = copyFrom.m_toClassName;
  }

  public String getFromClassName()
  {
    return m_fromClassName;
  }

  public String getToClassName()
  {
    return m_toClassName;
  }

  @Override
  public NamedElement getNamedElement()
  {
    return this;
  }

  public FilePath getDefiningFile()
  {
    return m_definingFile;
  }

  @Override
  public int getLineNumber()
  {
    return m_lineNumber;
  }

  @Override
  public String getShortName()
  {
    return m_name;
  }

  @Override
  public String getFullyQualifiedNamePart()
  {
    return "scheme " + getShortName();
  }

  /**
   * each call appends one entry in call order, and identical declarations are kept as separate
   * entries.
   */
  public void addConnection(final Identifier from, final List<Identifier> to, final boolean any)
  {
    m_connections.add(new ConnectionSchemeConnection(from, to, any));
  }

  public List<ConnectionSchemeConnection> getConnections()
  {
    return Collections.unmodifiableList(m_connections);
  }

  /**
   * visitors that implement IVisitor get the scheme-specific callback; any other visitor falls
   * back to the parent class handling.
   */
  @Override
  public final void accept(final INamedElementVisitor visitor)
  {
    assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";
    if (visitor instanceof IVisitor)
    {
      ((IVisitor) visitor).visitConnectionScheme(this);
    }
    else
    {
      super.accept(visitor);
    }
  }

}
