/*
 * Immutable record of a connection an artifact requires: the context artifact, connector, target
 * identifier, source position, and flags for transitivity and deprecation. Equality and hashing
 * use only context, connector, target and position. Two requirements that differ only in the flags
 * are therefore treated as equal.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.javapg.runtime.messaging.Position;

public final class RequiredConnection
{
    private final Artifact m_context;
    private final Connector m_connector;
    private final Identifier m_target;
    private final boolean m_transitively;
    private final Position m_position;
    private final boolean m_isDeprecated;

    /**
     * Every object argument is asserted non-null, which equals and hashCode rely on; note that the
     * position is the second parameter, not the fourth.
     */
    public RequiredConnection(final Artifact context, final Position pos, final Connector connector, final Identifier target, final boolean transitively, final boolean isDeprecated)
    {
        assert context != null : "Parameter 'context' of method 'RequiredConnection' must not be null";
        assert connector != null : "Parameter 'connector' of method 'RequiredConnection' must not be null";
        assert target != null : "Parameter 'target' of method 'RequiredConnection' must not be null";
        assert pos != null : "Parameter 'pos' of method 'RequiredConnection' must not be null";

        m_context = context;
        m_connector = connector;
        m_target = target;
        m_transitively = transitively;
        m_position = pos;
        m_isDeprecated = isDeprecated;
    }

    public Position getPosition()
    {
        return m_position;
    }

    public Artifact getContext()
    {
        return m_context;
    }

    public Connector getConnector()
    {
        return m_connector;
    }

    public Identifier getTarget()
    {
        return m_target;
    }

    public boolean isTransitively()
    {
        return m_transitively;
    }

    public boolean isDeprecated()
    {
        return m_isDeprecated;
    }

    @Override
    public int hashCode()
    {
        // Standard multiply-by-31 combination over the same four fields that equals compares,
        // keeping the two consistent.
        final int prime = 31;
        int result = 1;
        result = prime * result + m_connector.hashCode();
        result = prime * result + m_context.hashCode();
        result = prime * result + m_target.hashCode();
        result = prime * result + m_position.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison rather than instanceof.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final RequiredConnection other = (RequiredConnection)obj;

        if (!m_connector.equals(other.m_connector))
        {
            return false;
        }
        if (!m_context.equals(other.m_context))
        {
            return false;
        }
        if (!m_target.equals(other.m_target))
        {
            return false;
        }

        // Position is compared last; the transitive and deprecated flags are not compared.
        return m_position.equals(other.m_position);
    }
}
