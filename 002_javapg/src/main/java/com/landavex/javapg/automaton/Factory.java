package com.landavex.javapg.automaton;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the terminals of a grammar and numbers them. The end-of-file and error terminals carry the
 * names of the lexer interface's constants, so a parser refers to them through any lexer class.
 */
public class Factory
{
    private Map<String, Terminal> m_Terminals = new LinkedHashMap<String, Terminal>();
    private Terminal m_Eof = new Terminal("EOF_TOKEN", null, false);
    private Terminal m_Error = new Terminal("ERROR_TOKEN", null, false);
    private Terminal m_Skip = new Terminal("SKIP_TOKEN", null, false);

    public Factory()
    {
        m_Eof.setSerial(0);
        m_Error.setSerial(1);
        m_Skip.setSerial(-1);
    }

    /**
     * Returns the terminal of that name, created on first use.
     */
    public Terminal getOrCreate(String name, Position pos)
    {
        Terminal terminal = m_Terminals.get(name);
        if (terminal == null)
        {
            terminal = new Terminal(name, pos, false);
            m_Terminals.put(name, terminal);
        }
        else if (terminal.getPosition() == null)
        {
            terminal.setPosition(pos);
        }
        return terminal;
    }

    /**
     * Registers a terminal whose code is already set, as read from an external lexer; codes 0 and
     * 1 name that lexer's end-of-file and error tokens.
     */
    public void defineTerminal(Terminal terminal)
    {
        m_Terminals.put(terminal.getName(), terminal);
        if (terminal.getSerial() == 0)
        {
            m_Eof = terminal;
        }
        else if (terminal.getSerial() == 1)
        {
            m_Error = terminal;
        }
    }

    /**
     * A token declared without a pattern ("token NAME;").
     */
    public Terminal reserve(String name, Position pos)
    {
        return getOrCreate(name, pos);
    }

    public Terminal getTerminal(String name)
    {
        return m_Terminals.get(name);
    }

    public Terminal getEofTerminal()
    {
        return m_Eof;
    }

    public Terminal getErrorTerminal(Position pos)
    {
        return m_Error;
    }

    public Terminal getSkipTerminal(Position pos)
    {
        return m_Skip;
    }

    /**
     * A precious list replaces the precious set: afterwards only variable terminals stay precious
     * until the list marks the others.
     */
    public void resetPreciousTerminals()
    {
        for (Terminal terminal : m_Terminals.values())
        {
            terminal.resetPrecious();
        }
    }

    /**
     * All terminals: end of file, error, then the named ones.
     */
    public List<Terminal> getTerminals()
    {
        List<Terminal> result = new ArrayList<Terminal>();
        result.add(m_Eof);
        result.add(m_Error);
        for (Terminal terminal : m_Terminals.values())
        {
            if (!result.contains(terminal))
            {
                result.add(terminal);
            }
        }
        return result;
    }

    /**
     * Numbers the named terminals of a grammar with its own lexer from 2: first the variable ones,
     * then the other precious ones, then the rest, each group in declaration order. The parser's
     * nodes array and the lexer's range checks rely on that layout.
     */
    public void numberTerminals()
    {
        int serial = 2;
        for (int group = 0; group < 3; ++group)
        {
            for (Terminal terminal : m_Terminals.values())
            {
                int kind = terminal.isVariable() ? 0 : terminal.isPrecious() ? 1 : 2;
                if (kind == group)
                {
                    terminal.setSerial(serial++);
                }
            }
        }
    }
}
