package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of all parse tree nodes: a token type, a lexeme and a map of attributes. The
 * position and the end position are kept as the attributes "$position" and "$end".
 */
public abstract class Node implements Cloneable
{
    /**
     * The token type; inner nodes keep 0.
     */
    private int m_Type;

    /**
     * The lexeme of a variable or weak token, otherwise null.
     */
    private String m_Lexeme;

    /**
     * The attributes, created on the first set.
     */
    private Map<String, Object> m_Attributes;

    /**
     * Create a new node below the given parent; the tree keeps no parent links.
     */
    protected Node(final InnerNode parent)
    {
    }

    /**
     * Accept a visitor, i.e. call its visit method for this node class.
     */
    public abstract void accept(Visitor visitor);

    /**
     * Return the name of the grammar symbol, e.g. "IDENT" or "Body".
     */
    public abstract String getNodeName();

    public int getType()
    {
        return m_Type;
    }

    public void setType(final int type)
    {
        m_Type = type;
    }

    public String getLexeme()
    {
        return m_Lexeme;
    }

    public void setLexeme(final String lexeme)
    {
        m_Lexeme = lexeme;
    }

    public Position getPosition()
    {
        // A "$position" attribute set through setAttribute to a non-Position throws a
        // ClassCastException here.
        return (Position) getAttribute("$position");
    }

    public void setPosition(final Position position)
    {
        setAttribute("$position", position);
    }

    public Position getEndPosition()
    {
        // The same cast applies to "$end": it must hold a Position or be unset.
        return (Position) getAttribute("$end");
    }

    public Object getAttribute(final String key)
    {
        // Before the first set there is no map, and every key reads as null.
        return (m_Attributes == null) ? null : m_Attributes.get(key);
    }

    public void setAttribute(final String key, final Object value)
    {
        if (m_Attributes == null)
        {
            // Created lazily with room for 4, so nodes without attributes allocate no map.
            m_Attributes = new HashMap<>(4);
        }
        m_Attributes.put(key, value);
    }

    /**
     * Return the attributes (never null).
     */
    public Map<String, Object> getAttributes()
    {
        // The empty map cannot be changed. Once attributes exist, the live map is returned, and
        // changes to it alter the node.
        return (m_Attributes == null) ? Collections.emptyMap() : m_Attributes;
    }

    /**
     * Return an attribute converted with toString, or null if it is not set.
     */
    public String getString(final String key)
    {
        final Object value = getAttribute(key);
        return (value == null) ? null : value.toString();
    }

    /**
     * Copy this node; the copy gets its own attribute map.
     */
    @Override
    public Node clone() throws CloneNotSupportedException
    {
        // super.clone copies type and lexeme; without a new map, the copy and the original would
        // share one attribute map.
        final Node result = (Node) super.clone();
        if (m_Attributes != null)
        {
            // Only the map is new; the attribute values, including positions, are shared with the
            // original.
            result.m_Attributes = new HashMap<>(m_Attributes);
        }
        return result;
    }

    /**
     * Copy this node for use below the given parent.
     */
    public Node clone(final InnerNode parent)
    {
        try
        {
            // The parent is ignored. Object.clone does not throw here because Node is Cloneable,
            // so only an override that throws reaches the catch.
            return clone();
        }
        catch (final CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Add all leaves of this subtree to the list, in order.
     */
    protected abstract void collectTerminals(List<Node> terminals);

    /**
     * Return a printable form of this subtree.
     */
    public abstract String dump();
}
