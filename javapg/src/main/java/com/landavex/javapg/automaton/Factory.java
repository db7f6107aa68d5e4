package com.landavex.javapg.automaton;

import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.util.intset.CharacterSet;
import com.landavex.javapg.util.intset.IntegerSetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * Holds the terminals of a grammar and numbers them. The end-of-file and error terminals carry the
 * names of the lexer interface's constants, so a parser refers to them through any lexer class.
 * For a grammar with its own lexer it also holds the named character sets and builds the pieces
 * of the token patterns; the patterns are kept in declaration order, which is their priority.
 */
public class Factory
{
    private Map<String, Terminal> m_Terminals = new LinkedHashMap<String, Terminal>();
    private Terminal m_Eof = new Terminal("EOF_TOKEN", null, false);
    private Terminal m_Error = new Terminal("ERROR_TOKEN", null, false);
    private Terminal m_Skip = new Terminal("SKIP_TOKEN", null, false);
    private IntegerSetManager m_Sets = new IntegerSetManager();
    private Map<String, CharacterSet> m_NamedSets = new HashMap<String, CharacterSet>();
    private boolean m_Predefined = false;
    private List<Automaton> m_Patterns = new ArrayList<Automaton>();

    public Factory()
    {
        // 0 and 1 are the end-of-file and error codes; the skip terminal gets -1, outside the
        // numbered range.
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
        // This replaces any terminal already registered under the same name.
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
            // The end-of-file and error terminals are skipped when defineTerminal also registered
            // them by name, so each is listed once.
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
        // Codes start at 2 because 0 and 1 are taken. For example, a variable A, a precious B and
        // a plain C, declared in the order C, B, A, get A=2, B=3, C=4.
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

    /**
     * The predefined character sets, written $Name in a grammar.
     */
    public void initPredefinedCharSets()
    {
        if (m_Predefined)
            return;
        // Later calls do nothing, so the sets are built once per factory.
        m_Predefined = true;
        definePredefined("$Any", c -> true);
        definePredefined("$Letter", Character::isLetter);
        definePredefined("$Digit", Character::isDigit);
        definePredefined("$LetterOrDigit", Character::isLetterOrDigit);
        definePredefined("$JavaIdentifierStart", Character::isJavaIdentifierStart);
        definePredefined("$JavaIdentifierPart", Character::isJavaIdentifierPart);
        definePredefined("$Whitespace", Character::isWhitespace);
        definePredefined("$UpperCase", Character::isUpperCase);
        definePredefined("$LowerCase", Character::isLowerCase);
    }

    private void definePredefined(String name, IntPredicate member)
    {
        CharacterSet set = new CharacterSet();
        // c is an int, so the bound 0xFFFF is reached without wrapping; only characters up to
        // Character.MAX_VALUE are tested.
        for (int c = 0; c <= Character.MAX_VALUE; ++c)
        {
            if (member.test(c))
            {
                int from = c;
                // Each run of members becomes one range, e.g. '0'..'9' becomes [48,57].
                while (c < Character.MAX_VALUE && member.test(c + 1))
                    ++c;
                set.add(from, c);
            }
        }
        m_NamedSets.put(name, set);
    }

    public void defineNamedCharSet(String name, Position pos, CharacterSet set)
    {
        // The first definition is kept and later ones are only reported.
        if (m_NamedSets.containsKey(name))
            Messenger.error(pos, "DuplicateCharSet", name);
        else
            m_NamedSets.put(name, set);
    }

    /**
     * Returns the named set; an unknown name is reported and gives an empty set.
     */
    public CharacterSet getNamedCharSet(String name, Position pos)
    {
        CharacterSet set = m_NamedSets.get(name);
        if (set == null)
        {
            Messenger.error(pos, "UndefinedCharSet", name);
            // An empty set lets analysis go on after the error.
            set = new CharacterSet();
        }
        return set;
    }

    private Automaton createAutomaton(CharacterSet set)
    {
        return new Automaton(m_Sets.map(set));
    }

    /**
     * One character of a named or predefined set.
     */
    public Automaton createAutomaton(String setName, Position pos)
    {
        // The set manager is given a copy, never the named set itself.
        return createAutomaton((CharacterSet) getNamedCharSet(setName, pos).copy());
    }

    public Automaton createAutomaton(char c)
    {
        return createAutomaton(String.valueOf(c));
    }

    public Automaton createAutomaton(char from, char to)
    {
        CharacterSet set = new CharacterSet();
        // A reversed range such as 'z'-'a' means the same as 'a'-'z'.
        set.add(Math.min(from, to), Math.max(from, to));
        return createAutomaton(set);
    }

    public Automaton createAutomaton(String literal)
    {
        return createAutomaton(literal, false);
    }

    private Automaton createAutomaton(String literal, boolean insensitive)
    {
        Automaton result = new Automaton();
        for (char c : literal.toCharArray())
        {
            CharacterSet set = new CharacterSet();
            set.add(c);
            if (insensitive)
            {
                // Both cases are added; the stored literal stays as it was given.
                set.add(Character.toLowerCase(c));
                set.add(Character.toUpperCase(c));
            }
            result.append(createAutomaton(set));
        }
        // This must follow the appends, which leave the literal null because each one-character
        // piece has none.
        result.setLiteral(literal);
        return result;
    }

    /**
     * The piece for '@': any character but a line end.
     */
    public Automaton createAutomaton()
    {
        CharacterSet set = new CharacterSet();
        set.add(Character.MIN_VALUE, Character.MAX_VALUE);
        set.remove('\n');
        set.remove('\r');
        return createAutomaton(set);
    }

    public Automaton createAutomaton(List<Automaton> alternatives)
    {
        // The empty piece's own states are dropped by alternatives(); only the new entry and exit
        // remain.
        Automaton result = new Automaton();
        result.alternatives(alternatives);
        return result;
    }

    /**
     * Adds the pattern of a token; earlier patterns win over later ones on matches of the same
     * length. A group's terminal, which has no modifier, keeps its lexeme; each of its keywords
     * follows it as a pattern of its own, which only matters where the group's pattern does not
     * match the keyword.
     */
    public void addAutomaton(Automaton automaton, Terminal terminal)
    {
        // Terminals that are not precious or ignorable become variable, and numberTerminals() then
        // numbers them first.
        if (terminal != m_Skip && terminal != m_Error && !terminal.isPrecious() && !terminal.isIgnorable())
            terminal.markVariable();
        // A keyword already has its literal from setKeyword, which is lowercased for an
        // insensitive group.
        if (automaton.getLiteral() != null && !terminal.isKeyword())
            terminal.setLiteral(automaton.getLiteral());
        // The pattern's index is its priority, and Dfa picks the lowest.
        automaton.getEnd().setAccepting(terminal, m_Patterns.size());
        m_Patterns.add(automaton);
        for (Terminal keyword : terminal.getKeywords())
        {
            // Keyword patterns get later indices than their group's pattern, so on a match of the
            // same length the group wins.
            Automaton literal = createAutomaton(keyword.getLiteral(), terminal.isInsensitive());
            literal.getEnd().setAccepting(keyword, m_Patterns.size());
            m_Patterns.add(literal);
        }
    }

    /**
     * A keyword of a group; an insensitive group holds its keywords in lowercase.
     */
    public void defineKeyword(Terminal group, Position idPos, String name, Position kwPos, String literal,
                    boolean precious, boolean weak)
    {
        if (group.isInsensitive())
            literal = literal.toLowerCase();
        for (Terminal other : group.getKeywords())
        {
            // A duplicate is reported, but the keyword is still defined and added.
            if (other.getLiteral().equals(literal))
                Messenger.error(kwPos, "DuplicateKeyword", literal);
        }
        Terminal keyword = getOrCreate(name, idPos);
        keyword.setKeyword(group, literal, weak);
        // A keyword that is not precious is marked ignorable, so addAutomaton never makes it
        // variable.
        if (precious)
            keyword.markPrecious();
        else
            keyword.setIgnorable();
    }

    public List<Automaton> getPatterns()
    {
        return m_Patterns;
    }

    public IntegerSetManager getSetManager()
    {
        return m_Sets;
    }
}
