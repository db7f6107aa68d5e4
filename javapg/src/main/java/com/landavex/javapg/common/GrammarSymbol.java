package com.landavex.javapg.common;

import com.landavex.javapg.runtime.messaging.Position;

/**
 * Base of every grammar symbol: terminals, nonterminals, node classes, the any symbol and the
 * empty-word marker. Symbols are compared by identity; the order used by sorted maps comes from
 * getComparableId().
 */
public abstract class GrammarSymbol implements Comparable<GrammarSymbol>
{
    private String m_Name;
    private Position m_Position;
    /** Index into the generated parser's nodes array; -1 while unassigned. */
    private int m_Id = -1;

    public GrammarSymbol(String name, Position pos)
    {
        m_Name = name;
        m_Position = pos;
    }

    public String getName()
    {
        return m_Name;
    }

    public Position getPosition()
    {
        return m_Position;
    }

    public void setPosition(Position pos)
    {
        m_Position = pos;
    }

    public int getId()
    {
        return m_Id;
    }

    public void setId(int id)
    {
        m_Id = id;
    }

    /**
     * Returns the key by which sorted maps order the symbol.
     */
    public abstract int getComparableId();

    /**
     * Returns the symbol that gives the node class of the symbol; that is the symbol itself unless
     * a subclass says otherwise.
     */
    public GrammarSymbol getNodeClass()
    {
        return this;
    }

    /**
     * Registers a place where the symbol is used.
     */
    public void usedBy(Object user)
    {
    }

    public boolean isTerminal()
    {
        return false;
    }

    public boolean isAny()
    {
        return false;
    }

    /**
     * This orders symbols but does not define equality. Since equals stays identity, two symbols
     * with the same id compare as 0 and share one key in a sorted map. Integer.compare avoids the
     * overflow a subtraction could hit.
     */
    public int compareTo(GrammarSymbol other)
    {
        return Integer.compare(getComparableId(), other.getComparableId());
    }

    @Override
    public String toString()
    {
        return m_Name;
    }
}
