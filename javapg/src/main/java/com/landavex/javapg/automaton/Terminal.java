package com.landavex.javapg.automaton;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * A token of the grammar. Its serial is the token code the lexer returns; precious tokens get a
 * leaf in the syntax tree, variable ones also keep their lexeme.
 */
public class Terminal extends GrammarSymbol
{
    /**
     * Stays -1 until a serial is assigned. getComparableId returns it, so unnumbered terminals all
     * sort as equal.
     */
    private int m_Serial = -1;
    private boolean m_Keyword;
    private boolean m_Precious = false;
    private boolean m_Variable = false;
    private boolean m_Ignorable = false;
    private boolean m_Insensitive = false;
    private boolean m_Weak = false;
    private Terminal m_Group;
    private String m_Literal;
    private List<Terminal> m_Keywords = new ArrayList<Terminal>();

    /**
     * @param keyword true for a keyword, a token checked on the lexeme of its group
     */
    public Terminal(String name, Position pos, boolean keyword)
    {
        // setKeyword sets the keyword flag later regardless of this value.
        super(name, pos);
        m_Keyword = keyword;
    }

    public int getSerial()
    {
        return m_Serial;
    }

    public void setSerial(int serial)
    {
        m_Serial = serial;
    }

    public boolean isKeyword()
    {
        return m_Keyword;
    }

    public void markPrecious()
    {
        m_Precious = true;
    }

    /**
     * A variable token keeps its lexeme in its leaf, so it is precious too.
     */
    public void markVariable()
    {
        m_Variable = true;
        m_Precious = true;
    }

    /**
     * Clears a precious mark but keeps the one implied by markVariable.
     */
    public void resetPrecious()
    {
        m_Precious = m_Variable;
    }

    public boolean isPrecious()
    {
        return m_Precious;
    }

    public boolean isVariable()
    {
        return m_Variable;
    }

    public void setIgnorable()
    {
        m_Ignorable = true;
    }

    public boolean isIgnorable()
    {
        return m_Ignorable;
    }

    public void markInsensitive()
    {
        m_Insensitive = true;
    }

    public boolean isInsensitive()
    {
        return m_Insensitive;
    }

    /**
     * Makes this terminal a keyword of a group: the group's lexeme literal gives this token; a weak
     * keyword may also be read as its group.
     */
    public void setKeyword(Terminal group, String literal, boolean weak)
    {
        // This overwrites any literal given earlier through setLiteral.
        m_Keyword = true;
        m_Group = group;
        m_Literal = literal;
        m_Weak = weak;
        // The group's list grows on every call, so calling this twice for one terminal lists it
        // twice.
        group.m_Keywords.add(this);
    }

    public Terminal getGroup()
    {
        return m_Group;
    }

    public boolean isWeak()
    {
        return m_Weak;
    }

    /**
     * The keywords of a group, in declaration order.
     */
    public List<Terminal> getKeywords()
    {
        return m_Keywords;
    }

    /**
     * The text of a keyword, or of a token whose pattern matches one string only; else null.
     */
    public String getLiteral()
    {
        return m_Literal;
    }

    public void setLiteral(String literal)
    {
        m_Literal = literal;
    }

    @Override
    public boolean isTerminal()
    {
        return true;
    }

    /**
     * Action rows are sorted by token code.
     */
    @Override
    public int getComparableId()
    {
        return m_Serial;
    }
}
