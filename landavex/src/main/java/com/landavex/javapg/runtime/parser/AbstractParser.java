package com.landavex.javapg.runtime.parser;

import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.InnerNode;

import java.io.IOException;
import java.io.Reader;

/**
 * Base class of all parsers: creates the lexer and feeds it the input.
 */
public abstract class AbstractParser
{
    /**
     * The lexer, created from the lexer class by its no-argument constructor.
     */
    protected ILexer m_Lexer;

    /**
     * The receiver of syntax error messages.
     */
    protected MessageReporter m_Msg;

    protected AbstractParser(final Class<? extends ILexer> lexerClass, final MessageReporter rep)
    {
        try
        {
            // Needs a no-argument constructor that can be called. Any reflective failure,
            // including one thrown by that constructor, becomes an IllegalArgumentException with
            // the cause attached.
            m_Lexer = lexerClass.getDeclaredConstructor().newInstance();
        }
        catch (final ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot create lexer " + lexerClass.getName(), e);
        }
        // The reporter is stored as given.
        m_Msg = rep;
    }

    /**
     * Parse the input assigned to m_Lexer.
     *
     * @return the root of the parse tree, or null after a syntax error
     */
    protected abstract InnerNode doParse() throws IOException;

    /**
     * Parse the input read from the reader; name is the input name used in positions.
     */
    public InnerNode parse(final Reader reader, final String name) throws IOException
    {
        // One lexer instance is reused by every parse call, so parse calls on one parser must not
        // overlap. init runs before each new input is assigned.
        m_Lexer.init();
        m_Lexer.assignInput(reader, name);
        return doParse();
    }

    /**
     * Parse the named file.
     */
    public InnerNode parse(final String fileName) throws IOException
    {
        // The same init-then-assign order as the Reader variant, so the lexer is initialised on
        // every call.
        m_Lexer.init();
        m_Lexer.assignInput(fileName);
        return doParse();
    }
}
