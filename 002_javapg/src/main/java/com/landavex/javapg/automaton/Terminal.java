package com.landavex.javapg.automaton;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

/**
 * A token of the grammar. Its serial is the token code the lexer returns; precious tokens get a
 * leaf in the syntax tree, variable ones also keep their lexeme.
 */
public class Terminal extends GrammarSymbol
{
    private int m_Serial = -1;
    private boolean m_Keyword;
    private boolean m_Precious = false;
    private boolean m_Variable = false;
    private boolean m_Ignorable = false;
    private boolean m_Insensitive = false;

    /**
     * @param keyword true for a keyword, a token checked on the lexeme of its group
     */
    public Terminal(String name, Position pos, boolean keyword)
    {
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
