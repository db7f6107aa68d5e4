package com.landavex.javapg.runtime.lexer.base;

import com.landavex.javapg.runtime.messaging.Position;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public interface ILexer
{
    /** Mask to get the kind of token (lower 12 bits) from token */
    static final int TOKEN_MASK = 0x0fff;

    /** Bits shifted to get weak tokens */
    static final int WEAK_SHIFT = 12;

    /** Token number for lexical error */
    static final int ERROR_TOKEN = 1;

    /** Token number for eof */
    static final int EOF_TOKEN = 0;

    /** Token that is skipped */
    static final int SKIP_TOKEN = -1;


    /**
     * @param inp -- the new input
     * @param name -- the name of the input
     */
    void assignInput(Reader inp, String name);


    /**
     * @param fileName -- the name of a file
     * @throws FileNotFoundException when the file is not found
     */
    void assignInput(String fileName)
        throws FileNotFoundException;


    /**
     * @param fileName -- the file name
     * @param charSet -- the name of the character set
     * @throws FileNotFoundException when the file is not found
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    void assignInput(String fileName, String charSet)
        throws FileNotFoundException, UnsupportedEncodingException;

    /**
     * @param inputStream -- the new inputStream
     * @param name -- the logical name of the input
     */
    void assignInput(InputStream inputStream, String name);

    /**
     * Returns the next token kind without the weak bits; see getCurrentTokenCode for the full
     * code.
     */
    int nextToken()
        throws IOException;
    
    /**
     * Returns an opaque mark that gotoPosition can return to and releasePosition frees.
     */
    Object markPosition()
        throws IOException;


    int gotoPosition(Object position);


    void releasePosition(Object position);

    int getCurrentToken();

    /**
     * @return the position of the current token
     */
    Position getPosition();

    /**
     * @return the current offset (in characters)
     */
    int getOffset();


    /**
     * @return the current line number. It counts from 1
     */
    int getLine();

    /**
     * Text of the current token.
     */
    String getLexeme();

    /**
     * @return the alternate tokens. Only valid, if isWeakToken() == true.
     */
    int getAlternateToken();


    /**
     * @return true, if the current token is a weak token, false otherwise
     */
    boolean isWeakToken();


    /**
     * @param tok the token to check
     * @return true if tok is a weak token, false otherwise
     */
    boolean isWeakToken(int tok);


    boolean hasFatalError();

    /**
     * Full token code including the alternate token bits.
     */
    int getCurrentTokenCode();

    /**
     * Printable name of a token kind.
     */
    String decode(int i);


    String getPrintableLexeme();


    boolean isPrecious(int token);


    boolean isVariable(int token);


    int getNumberOfTokens();

    void init();
}
