/*
 * a connector of an architecture artifact: a named element that holds direct links to interfaces,
 * plus links to the connectors it includes and the connectors that include it. Include links are
 * kept in both directions, and including a connector also registers the includer on everything
 * that connector already includes. Interfaces connected on an including connector count as
 * connections of the included one, while assigned elements flow the other way, upward from
 * included connectors. Both results, and the recursive includer list, are computed on first
 * request and cached.
 */
package com.landavex.mcp.arcengine.model;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class Connector extends ArchitectureElement
{
  /**
   * insertion-ordered set, so a repeated connectTo adds nothing when an equal InterfaceConnection
   * is already present.
   */
  private final Set<InterfaceConnection> m_connectedInterfaces = new LinkedHashSet<>();
  private final List<Connector> m_includedConnectors = new ArrayList<>();
  private final List<Connector> m_includedByConnectors = new ArrayList<Connector>();
  private final boolean m_isAutoDefined;
  private final boolean m_isOptional;

  /**
   * lazy caches that stay null until first use and are reset by clear(); changes made after a
   * cache is built are not seen until it is reset.
   */
  private List<Connector> m_includedByConnectorsRecursively;
  private Set<InterfaceConnection> m_interfaceConnections;
  private Set<IAssignableToArtifact> m_allAssignedElements;

  public interface IVisitor extends INamedElementVisitor
  {
    void visitConnector(final Connector connector);
  };

  public Connector(final NamedElement parent, final String name, final FilePath definingFile, final int line, final boolean autoDefined, final boolean isOptional)
  {
    super(parent, name, definingFile, line);
    m_isAutoDefined = autoDefined;
    m_isOptional = isOptional;
  }

  public Connector(final NamedElement parent, final Connector other)
  {
    super(parent, other);
    m_isAutoDefined = other.m_isAutoDefined;
    m_isOptional = other.m_isOptional;
  }

  /**
   * rebuilds the links of original on this clone through cloneMap; a target interface or connector
   * that was not cloned is dropped rather than pointing back into the original model.
   */
  public void finishCloning(final Connector original, final Map<NamedElement, NamedElement> cloneMap)
  {
    for (final InterfaceConnection conn : original.m_connectedInterfaces)
    {
      final Interface cloned = (Interface) cloneMap.get(conn.getTargetInterface());
      if (cloned != null)
      {
        m_connectedInterfaces.add(new InterfaceConnection(conn.isCycleRelevant(), conn.isDeprecated(), cloned));
      }
    }

    original.m_includedConnectors.stream().map(conn -> (Connector) cloneMap.get(conn)).filter(conn -> conn != null).forEach(conn -> m_includedConnectors.add(conn));
    original.m_includedByConnectors.stream().map(conn -> (Connector) cloneMap.get(conn)).filter(conn -> conn != null).forEach(conn -> m_includedByConnectors.add(conn));
  }

  @Override
  public boolean isAutoDefined()
  {
    return m_isAutoDefined;
  }

  @Override
  public boolean isOptional()
  {
    return m_isOptional;
  }

  public void connectTo(final Interface iface, final boolean isCycleRelevant, final boolean isDeprecated)
  {
    assert iface != null : "Parameter 'iface' of method 'connectTo' must not be null";
    m_connectedInterfaces.add(new InterfaceConnection(isCycleRelevant, isDeprecated, iface));
  }

  public List<Connector> getIncludedConnectors()
  {
    return Collections.unmodifiableList(m_includedConnectors);
  }

  /**
   * the direct includers followed by each includer's own recursive list. A connector can appear
   * more than once: if B includes C and A then includes B, C's direct includers are B and A, and
   * the result is B, A, A.
   */
  public List<Connector> getIncludedByConnectorsRecursively()
  {
    if (m_includedByConnectorsRecursively == null)
    {
      m_includedByConnectorsRecursively = new ArrayList<Connector>(m_includedByConnectors);
      m_includedByConnectors.forEach(c -> m_includedByConnectorsRecursively.addAll(c.getIncludedByConnectorsRecursively()));
    }
    return m_includedByConnectorsRecursively;
  }

  public boolean connectsDirectlyToInterface(final Interface iface)
  {
    return m_connectedInterfaces.stream().anyMatch(conn -> conn.getTargetInterface() == iface);
  }

  public Collection<Interface> getDirectlyConnectedInterfaces()
  {
    return m_connectedInterfaces.stream().map(conn -> conn.getTargetInterface()).collect(Collectors.toList());
  }

  /**
   * own links first, then those of every connector that includes this one, merged into one ordered
   * set.
   */
  public Collection<InterfaceConnection> getConnections()
  {
    if (m_interfaceConnections == null)
    {
      m_interfaceConnections = new LinkedHashSet<InterfaceConnection>(m_connectedInterfaces);
      for (final Connector includedBy : getIncludedByConnectorsRecursively())
      {
        m_interfaceConnections.addAll(includedBy.m_connectedInterfaces);
      }
    }
    return Collections.unmodifiableCollection(m_interfaceConnections);
  }

  public Collection<Interface> getConnectedCycleRelevantInterfaces()
  {
    return getConnections().stream().filter(conn -> conn.isCycleRelevant()).map(conn -> conn.getTargetInterface()).collect(Collectors.toSet());
  }

  public Collection<Interface> getConnectedInterfaces()
  {
    return getConnections().stream().map(InterfaceConnection::getTargetInterface).collect(Collectors.toSet());
  }

  /**
   * true when target is connected, directly or through an including connector, or is among the
   * interfaces a connected interface exports recursively; comparison is by identity.
   */
  public boolean canAccess(final Interface target)
  {
    assert target != null : "Parameter 'target' of method 'canAccess' must not be null";
    for (final Interface connected : getConnectedInterfaces())
    {
      if (connected == target)
      {
        return true;
      }
      if (connected.getExportedInterfacesRecursively().contains(target))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * the contains check keeps the include list free of duplicates and keeps the reverse link from
   * being registered twice.
   */
  public void addIncludedConnector(final Connector included)
  {
    assert included != null : "Parameter 'included' of method 'addIncludedConnector' must not be null";
    if (!m_includedConnectors.contains(included))
    {
      m_includedConnectors.add(included);
      included.addIncludedByConnector(this);
    }
  }

  /**
   * pushes the includer down through the whole include tree, so every connector reachable below
   * this one also lists it as a direct includer.
   */
  private void addIncludedByConnector(final Connector includedBy)
  {
    m_includedByConnectors.add(includedBy);
    for (final Connector included : m_includedConnectors)
    {
      included.addIncludedByConnector(includedBy);
    }
  }

  @Override
  public String getFullyQualifiedNamePart()
  {
    return getShortName() + "(Connector)";
  }

  /**
   * empty only when the inherited check finds nothing and each included connector is itself empty,
   * checked recursively.
   */
  @Override
  public boolean isEmpty()
  {
    if (!super.isEmpty())
    {
      return false;
    }
    for (final Connector conn : m_includedConnectors)
    {
      if (!conn.isEmpty())
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public void clear()
  {
    m_allAssignedElements = null;
    m_includedByConnectorsRecursively = null;
    m_interfaceConnections = null;
    super.clear();
  }

  /**
   * own assigned elements plus those of each included connector, which recurse in turn; the hash
   * set collapses elements reachable by more than one path.
   */
  @Override
  public Collection<IAssignableToArtifact> getAssignedElements()
  {
    if (m_allAssignedElements == null)
    {
      m_allAssignedElements = new THashSet<IAssignableToArtifact>();
      m_allAssignedElements.addAll(super.getAssignedElements());
      for (final Connector conn : m_includedConnectors)
      {
        m_allAssignedElements.addAll(conn.getAssignedElements());
      }
    }
    return Collections.unmodifiableSet(m_allAssignedElements);
  }

  @Override
  public int getNumberOfAssignedElements()
  {
    return getAssignedElements().size();
  }

  /**
   * drops this connector's include links in both lists before the redefinition from the given file
   * and line is applied.
   */
  @Override
  public void override(final FilePath definingFile, final int line)
  {
    m_includedConnectors.clear();
    m_includedByConnectors.clear();
    super.override(definingFile, line);
  }

  /**
   * removes every direct link whose target is this exact interface object and returns true if any
   * was removed.
   */
  public boolean disconnect(final Interface targetInterface)
  {
    return m_connectedInterfaces.removeIf(conn -> conn.getTargetInterface() == targetInterface);
  }

  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public boolean ignoreInModelRepresentation()
  {
    return true;
  }

  /**
   * clears only the include list; the included-by list and the caches stay as they are.
   */
  void reset()
  {
    m_includedConnectors.clear();
  }

  @Override
  public final void accept(final INamedElementVisitor visitor)
  {
    assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";
    if (visitor instanceof IVisitor)
    {
      ((IVisitor) visitor).visitConnector(this);
    }
    else
    {
      super.accept(visitor);
    }
  }
}
