package com.landavex.javapg.runtime.lexer.base;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Forwards each call to the wrapped lexer; subclasses override only what they change.
 */
public abstract class LexerDecorator implements ILexer
{
    /**
     * The lexer decorated by this class.
     */
    protected ILexer decoratedLexer;

    /**
     * Create a Lexer that decorates another lexer.
     * @param lexer The lexer being decorated.
     */
    public LexerDecorator(final ILexer lexer)
    {
        decoratedLexer = lexer;
    }

    /**
     * Use the given Reader for lexing. The lexer will buffer the input
     * internally. Additionally you may specify an input name for error
     * reporting purposes.
     *
     * @param inp the new input.
     * @param name the name of the input.
     */
    @Override
    public void assignInput(final Reader inp, final String name)
    {
        decoratedLexer.assignInput(inp, name);
    }

    /**
     * Use the given named input file for lexing.
     *
     * @param fileName the name of the input file.
     * @throws FileNotFoundException if the input file could not be found.
     */
    @Override
    public void assignInput(final String fileName) throws FileNotFoundException
    {
        decoratedLexer.assignInput(fileName);
    }

    /**
     * Check if there was a fatal error of any kind.
     *
     * @return <code>true</code> if there was a fatal error,
     *          <code>false</code> otherwise.
     */
    @Override
    public boolean hasFatalError()
    {
        return decoratedLexer.hasFatalError();
    }

    /**
     * Use the given named input file for lexing.
     *
     * @param fileName the name of the input file.
     * @param charSet the character set to be used.
     * @throws FileNotFoundException if the input file could not be found.
     * @throws UnsupportedEncodingException if the specified character set is not supported.
     */
    @Override
    public void assignInput(final String fileName, final String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        decoratedLexer.assignInput(fileName, charSet);
    }

    /**
     * Use the given input stream for lexing.
     * Specify an input name for error reporting purposes.
     *
     * @param inputStream the input stream to be used for lexing.
     * @param name the name of the input stream.
     */
    @Override
    public void assignInput(final InputStream inputStream, final String name)
    {
        decoratedLexer.assignInput(inputStream, name);
    }

    /**
     * Get the current offset to the input, starting at zero.
     *
     * @return the current offset of the lexer.
     */
    @Override
    public int getOffset()
    {
        return decoratedLexer.getOffset();
    }

    /**
     * Decode the given token and return the textual representation.
     * @param token the token to decode.
     * @return the textual representation of the token.
     */
    public String decode(final int token)
    {
        return decoratedLexer.decode(token);
    }
    /**
     * Returns the readable lexeme of the token constructed by the last
     * lexing action.
     *
     * This lexeme is used in error messages which should be as readable
     * as possible.
     *
     * @return the lexeme of the last token matched.
     */
    @Override
    public String getPrintableLexeme()
    {
        return decoratedLexer.getPrintableLexeme();
    }

    /**
     * Gets the number of tokens supported by the (generated) lexer.
     * @return the number of tokens.
     */
    @Override
    public int getNumberOfTokens()
    {
        return decoratedLexer.getNumberOfTokens();
    }

    /**
     * Check if a token represents information that is relevant for the parser, i.e.
     * to be reported.
     *
     * @param token the token to be checked.
     *
     * @return <code>true</code> if the token is precious, <code>false</code>
     *         otherwise.
     *
     */
    public boolean isPrecious(final int token)
    {
        return decoratedLexer.isPrecious(token);
    }

    /**
     * Check if a token represents a variable.
     *
     * @param token to be checked
     *
     * @return <code>true</code> if the token represents a variable, <code>false</code>
     *         otherwise.
     *
     */
    public boolean isVariable(final int token)
    {
        return decoratedLexer.isVariable(token);
    }

    /**
     * Sets the current mark position to the previously marked
     * position and returns the offset to the starting position of
     * the lexer.
     * @param mark the position to which to set the lexer.
     * @return the number of characters to the start.
     */
    @Override
    public int gotoPosition(final Object mark)
    {
        return decoratedLexer.gotoPosition(mark);
    }

    /**
     * Returns an object representing the mark of the current
     * position. The lexer may support saving several mark
     * positions. The mark position can be reset to a previously
     * marked position using the function gotoPosition.
     * @return an object that represents the current
     * position of the lexer.
     * @throws IOException on an I/O error.
     */
    @Override
    public Object markPosition() throws IOException
    {
        return decoratedLexer.markPosition();
    }

    /**
     * Release the given lexer mark. The marker has to be 'released'
     * by hand.
     *
     * @param mark The mark to release that has been returned before
     * by markPosition().
     */
    @Override
    public void releasePosition(final Object mark)
    {
        decoratedLexer.releasePosition(mark);
    }

    /**
     * Check whether the lookahead token is a weak token.
     * @return <code>true</code> if the lookahead token is a weak token.
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isWeakToken()
    {
        // This is based on getCurrentTokenCode, so a subclass that changes the token code also
        // changes the weak test without forwarding it.
        return (getCurrentTokenCode() >> WEAK_SHIFT) != 0;
    }

    /**
     * Check whether the token given as argument is a weak token.
     * @param tok a token.
     * @return <code>true</code> if tok is a weak token.
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isWeakToken(final int tok)
    {
        // Uses the same bit layout as AbstractLexer: bits above bit 11 hold the alternate token.
        return (tok >> WEAK_SHIFT) != 0;
    }
}
