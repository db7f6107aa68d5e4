/*
 * Wraps another ILexer and forwards input assignment, offsets, token decoding, token properties
 * and position marking to it unchanged. The class is abstract and does not implement the
 * token-reading and current-token methods, so a subclass supplies those, typically by calling
 * decoratedLexer itself. isWeakToken is worked out from this decorator's own getCurrentTokenCode,
 * not forwarded, so it follows whatever codes the subclass reports.
 */
package com.landavex.javapg.runtime.base;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class LexerDecorator implements com.landavex.javapg.runtime.lexer.base.ILexer
{
    /**
     * Set once by the constructor; every forwarding method calls it, so it must not be null.
     */
    protected com.landavex.javapg.runtime.lexer.base.ILexer decoratedLexer;

    public LexerDecorator(com.landavex.javapg.runtime.lexer.base.ILexer lexer)
    {
        this.decoratedLexer = lexer;
    }


    @Override
    public void assignInput(Reader inp, String name)
    {
        this.decoratedLexer.assignInput(inp, name);
    }

    @Override
    public void assignInput(String fileName)
        throws FileNotFoundException
    {
        this.decoratedLexer.assignInput(fileName);
    }

    @Override
    public boolean hasFatalError()
    {
        return this.decoratedLexer.hasFatalError();
    }


    @Override
    public void assignInput(String fileName, String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        this.decoratedLexer.assignInput(fileName, charSet);
    }


    @Override
    public void assignInput(InputStream inputStream, String name)
    {
        this.decoratedLexer.assignInput(inputStream, name);
    }


    @Override
    public int getOffset()
    {
        return decoratedLexer.getOffset();
    }


    @Override
    public String decode(int token)
    {
        return decoratedLexer.decode(token);
    }


    @Override
    public String getPrintableLexeme()
    {
        return decoratedLexer.getPrintableLexeme();
    }


    @Override
    public int getNumberOfTokens()
    {
        return decoratedLexer.getNumberOfTokens();
    }


    @Override
    public boolean isPrecious(int token)
    {
        return decoratedLexer.isPrecious(token);
    }


    @Override
    public boolean isVariable(int token)
    {
        return decoratedLexer.isVariable(token);
    }


    @Override
    public int gotoPosition(Object mark)
    {
        return decoratedLexer.gotoPosition(mark);
    }


    @Override
    public Object markPosition()
        throws IOException
    {
        return decoratedLexer.markPosition();
    }


    @Override
    public void releasePosition(Object mark)
    {
        decoratedLexer.releasePosition(mark);
    }


    @Override
    public boolean isWeakToken()
    {
        // Uses the subclass's getCurrentTokenCode, so a subclass that rewrites codes gets a
        // weak-token answer matching the codes it reports; a code above the low 12 bits, such as
        // 0x5003, is weak.
        return (getCurrentTokenCode() >> ILexer.WEAK_SHIFT) != 0;
    }


    @Override
    public boolean isWeakToken(int tok)
    {
        return (tok >> ILexer.WEAK_SHIFT) != 0;
    }
}
