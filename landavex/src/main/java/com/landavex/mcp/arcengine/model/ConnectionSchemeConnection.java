/*
 * one from-to entry of a connection scheme, created through ConnectionScheme.addConnection, with
 * an any flag stored as given.
 */
package com.landavex.mcp.arcengine.model;

import java.util.Collections;
import java.util.List;

/**
 * a single connection declared within a connection scheme.
 */
public final class ConnectionSchemeConnection
{
  private final Identifier m_from;
  private final List<Identifier> m_to;
  private final boolean m_any;

  ConnectionSchemeConnection(final Identifier from, final List<Identifier> to, final boolean any)
  {
    m_from = from;
    m_to = to;
    m_any = any;
  }

  public boolean isAny()
  {
    return m_any;
  }

  public Identifier getFrom()
  {
    return m_from;
  }

  /**
   * the view is read-only, but it wraps the list passed to the constructor, so changes to that
   * list still show.
   */
  public List<Identifier> getTo()
  {
    return Collections.unmodifiableList(m_to);
  }

}
