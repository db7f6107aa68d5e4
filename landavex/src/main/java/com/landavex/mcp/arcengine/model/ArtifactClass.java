package com.landavex.mcp.arcengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArtifactClass
    extends NamedElement
    implements IArchitectureElement
{
  public static interface IVisitor
      extends NamedElement.INamedElementVisitor
  {
    void visitArtifactClass(ArtifactClass element);
  }

  private final String m_name;
  private final FilePath m_definingFile;
  private final int m_lineNumber;
  private List<String> m_interfaces = new ArrayList<>();
  private List<String> m_connectors = new ArrayList<>();

  public ArtifactClass(NamedElement parent, String name, FilePath definingFile, int lineNumber)
  {
    super(parent);
    assert parent != null;
    assert name != null && name.length() > 0;
    assert definingFile != null;
    // Line numbers are 1-based; zero or negative values are rejected.
    assert lineNumber > 0;
    m_name = name;
    m_definingFile = definingFile;
    m_lineNumber = lineNumber;
  }

  /**
   * Creates a new {@code ArtifactClass} as a child of a {@link NamedElement} drawing content from another {@code ArtifactClass}
   * @param parent must not be {@code null}
   * @param other must not be {@code null}
   */
  public ArtifactClass(NamedElement parent, ArtifactClass other)
  {
    // The copy shares the interface and connector lists with the original, so adding to one adds
    // to the other.
    super(parent);
    assert other != null;
    m_name = other.m_name;
    m_definingFile = other.m_definingFile;
    m_lineNumber = other.m_lineNumber;
    m_interfaces = other.m_interfaces;
    m_connectors = other.m_connectors;
  }

  /**
   * Add an interface definition to this class definition
   * @param name is the name of the interface
   */
  public void addInterface(String name)
  {
    assert name != null;
    m_interfaces.add(name);
  }

  /**
   * Add a connector definition to this class definition
   * @param name is the name of the connector
   */
  public void addConnector(String name)
  {
    assert name != null;
    m_connectors.add(name);
  }

  /**
   * @return list of the interfaces defined in this class
   */
  public List<String> getInterfaces()
  {
    // The view is read-only but reflects later addInterface calls.
    return Collections.unmodifiableList(m_interfaces);
  }

  /**
   * @return list of the connectors defined in this class
   */
  public List<String> getConnectors()
  {
    return Collections.unmodifiableList(m_connectors);
  }

  @Override
  public NamedElement getNamedElement()
  {
    return this;
  }

  /**
   * @return the defining file of this class
   */
  public FilePath getDefiningFile()
  {
    return m_definingFile;
  }

  @Override
  public String getShortName()
  {
    return m_name;
  }

  @Override
  public int getLineNumber()
  {
    return m_lineNumber;
  }

  @Override
  public final void accept(INamedElementVisitor visitor)
  {
    assert visitor != null;
    if (visitor instanceof IVisitor)
    {
      IVisitor classVisitor = (IVisitor) visitor;
      classVisitor.visitArtifactClass(this);
    }
    else
    {
      super.accept(visitor);
    }
  }
}
