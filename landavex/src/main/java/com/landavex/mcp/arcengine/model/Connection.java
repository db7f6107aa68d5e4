/*
 * records a connection from a context artifact that follows a connection scheme, together with its
 * source position and deprecated flag. Its target takes one of two forms, chosen by the
 * constructor used: a non-empty list of identifiers, or an artifact class.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.Collections;
import java.util.List;

public final class Connection
{
  private final Artifact m_context;
  private final ConnectionScheme m_scheme;
  private final List<Identifier> m_to;
  private final Position m_pos;
  private final ArtifactClass m_toClass;
  private final boolean m_isDeprecated;

  /**
   * list form: the target class stays null, so callers can tell the two forms apart by
   * getToClass() returning null. The asserts run only when assertions are enabled; otherwise null
   * or empty input is stored unchecked.
   */
  public Connection(final Artifact context, final List<Identifier> to, final ConnectionScheme scheme, final Position pos, final boolean isDeprecated)
  {
    assert context != null : "Parameter 'context' of method 'Connection' must not be null";
    assert to != null && to.size() > 0 : "Parameter 'to' of method 'Connection' must not be empty";
    assert scheme != null : "Parameter 'scheme' of method 'Connection' must not be null";
    assert pos != null : "Parameter 'pos' of method 'Connection' must not be null";
    m_context = context;
    m_to = to;
    m_scheme = scheme;
    m_pos = pos;
    m_toClass = null;
    m_isDeprecated = isDeprecated;
  }

  /**
   * class form: the target list is set to an empty immutable list rather than null, so getTo can
   * be iterated without a null check.
   */
  public Connection(final Artifact context, final ArtifactClass toClass, final ConnectionScheme scheme, final Position pos, final boolean isDeprecated)
  {
    assert context != null : "Parameter 'context' of method 'Connection' must not be null";
    assert toClass != null : "Parameter 'toClass' of method 'Connection' must not be empty";
    assert scheme != null : "Parameter 'scheme' of method 'Connection' must not be null";
    assert pos != null : "Parameter 'pos' of method 'Connection' must not be null";
    m_context = context;
    m_to = Collections.emptyList();
    m_scheme = scheme;
    m_pos = pos;
    m_toClass = toClass;
    m_isDeprecated = isDeprecated;
  }

  public Position getPosition()
  {
    return m_pos;
  }

  public Artifact getContext()
  {
    return m_context;
  }

  public ConnectionScheme getScheme()
  {
    return m_scheme;
  }

  public List<Identifier> getTo()
  {
    return m_to;
  }

  /**
   * returns null for a connection built with a target list.
   */
  public ArtifactClass getToClass()
  {
    return m_toClass;
  }

  public boolean isDeprecated()
  {
    return m_isDeprecated;
  }

}
