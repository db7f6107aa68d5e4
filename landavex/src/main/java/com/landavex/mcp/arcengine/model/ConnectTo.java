/*
 * holds one "connect ... to ..." declaration as an immutable record: the artifact it appears in,
 * the source identifier, the target identifiers and the transitive and deprecated flags. All are
 * set once in the constructor and only read back through getters.
 */
package com.landavex.mcp.arcengine.model;

import java.util.List;

/**
 * this class represents a "connect ... to ..." declaration in an architecture model. "connect_indirectly ... to ..." is represented by setting
 * isTransitively=true.
 */
public final class ConnectTo
{
  private final Artifact m_context;
  private final Identifier m_from;
  private final List<Identifier> m_to;
  private final boolean m_transitively;
  private final boolean m_isDeprecated;

  /**
   * the target list is stored as passed, so getTo returns that same list and later changes made by
   * the caller show through.
   */
  public ConnectTo(final Artifact context, final Identifier from, final List<Identifier> to, final boolean transitively, final boolean isDeprecated)
  {
    m_context = context;
    m_from = from;
    m_to = to;
    m_transitively = transitively;
    m_isDeprecated = isDeprecated;
  }

  public Artifact getContext()
  {
    return m_context;
  }

  public Identifier getFrom()
  {
    return m_from;
  }

  public List<Identifier> getTo()
  {
    return m_to;
  }

  public boolean isTransitively()
  {
    return m_transitively;
  }

  public boolean isDeprecated()
  {
    return m_isDeprecated;
  }

}
