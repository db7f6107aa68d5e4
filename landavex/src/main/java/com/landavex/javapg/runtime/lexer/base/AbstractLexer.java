package com.landavex.javapg.runtime.lexer.base;

import com.landavex.foundation.SmartReader;
import com.landavex.javapg.runtime.messaging.Position;

import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all lexers.
 *
 *
 */
public abstract class AbstractLexer implements ILexer
{

    /**
     * The constant representing the end of file.
     */
    public static final int EOF_CHAR = -1;

    /**
     * The initial size of the input buffer.
     *
     * If the input is larger, the input buffer will grow.
     */
    private static final int INITIAL_BUFFER_SIZE = 8192;

    /**
     * The current input buffer with everything that's not discarded.
     */
    protected char[] buffer;

    /**
     * The number of characters in the input buffer.
     */
    protected int numChars = 0;

    /**
     * The start position of the current token in the input buffer.
     */
    protected int tokenPos = 0;

    /**
     * The current position in the input buffer, since it's the next
     * position where a call to nextChar will return a character.
     */
    protected int currentPos = 0;

    /**
     * The marker position that can be used to reset the
     * current position to a previous value. -1 means no marker is
     * currently set.
     */
    protected int markPos = -1;

    /**
     * Line from which tokenStart was read, starting at one.
     */
    protected int line = 0;

    /**
     * Column from which tokenStart was read, starting at one.
     */
    protected int column = 0;

    /**
     * The offset of the buffer start within the input, i.e. the first
     * token start has an offset of zero.
     */
    protected int bufferOffset = 0;

    /**
     * The input stream.
     */
    protected Reader input;

    /**
     * The name of the input stream.
     */
    protected String inputName;

    /**
     * Flag if we have reached the end of the input stream.
     */
    protected boolean reachedEof = false;

    /**
     * Flag if the last token has to be repeated.
     */
    protected boolean repeat = false;

    /**
     * The stack for saved lexer states, for backtracking.
     */
    private LexerState savedStates = null;

    /**
     * The earliest saved position of the current lexer state.
     */
    private int savedPos = -1;

    /**
     * The marks handed out by markPosition and not yet released.
     */
    private final List<LexerState> marks = new ArrayList<>();

    /**
     * The code of the current token, also returned again after
     * repeatLastToken() was called.
     */
    private int currentToken = -1;

    /**
     * Whether or not the unicode line terminators should be supported.
     */
    private boolean supportingUnicodeLineTerminators = false;

    /**
     * If <code>true</code>, the keyword search algorithm is skipped.
     */
    private boolean skipKeywordSearch = false;

    /**
     * Flag if there was a fatal error.
     */
    private boolean hasFatalError = false;

    /**
     * The standard constructor.
     */
    protected AbstractLexer()
    {
    }

    /**
     * Only valid after isHexDigit; any other character falls into the uppercase branch and gives a
     * meaningless value.
     */
    private static int hexValue(final int c)
    {
        if (c >= '0' && c <= '9')
        {
            return c - '0';
        }
        else if (c >= 'a' && c <= 'f')
        {
            return c + 10 - 'a';
        }
        else
        {
            return c + 10 - 'A';
        }
    }

    private static boolean isHexDigit(final int c)
    {
        if (c >= '0' && c <= '9')
        {
            return true;
        }
        if (c >= 'a' && c <= 'f')
        {
            return true;
        }
        if (c >= 'A' && c <= 'F')
        {
            return true;
        }
        return false;
    }

    /**
     * Do the actual tokenization.
     *
     * @return the next token
     * @throws IOException
     *             on an I/O Error
     */
    protected abstract int tokenize() throws IOException;

    /**
     * Initialize the object. Override if mandatory.
     */
    public void init()
    {
        // to be overridden by subclasses.
    }

    /**
     * Check if there was a fatal error of any kind.
     *
     * @return <code>true</code> if there was a fatal error,
     *          <code>false</code> otherwise.
     */
    public boolean hasFatalError()
    {
        return hasFatalError;
    }

    /**
     * Set the fatal error flag.
     */
    public void setFatalError()
    {
        hasFatalError = true;
    }

    /**
     * Check if the specifications for unicode line terminators
     * are supported.
     *
     * @return <code>true</code> if the specifications for unicode
     * line terminators are supported, <code>false</code> otherwise.
     */
    public boolean isSupportingUnicodeLineTerminators()
    {
        return supportingUnicodeLineTerminators;
    }

    /**
     * Set the supporting unicode line terminator flag.
     *
     * @param supportingUnicodeLineTerminators the flag value to be set.
     */
    public void setSupportingUnicodeLineTerminators(final boolean supportingUnicodeLineTerminators)
    {
        this.supportingUnicodeLineTerminators = supportingUnicodeLineTerminators;
    }

    /**
     * Get whether or not the keyword search algorithm is skipped.
     *
     * @return <code>true</code> if the keyword search algorithm is supposed
     * be skipped, <code>false</code> otherwise.
     */
    public boolean isSkipKeywordSearch()
    {
        return skipKeywordSearch;
    }


    /**
     * Sets whether or not the keyword search algorithm is skipped.
     * @param skipKeywordSearch skip the keyword search if the param is
     * is <code>true</code>, do the normal search otherwise.
     */
    public void setSkipKeywordSearch(final boolean skipKeywordSearch)
    {
        this.skipKeywordSearch = skipKeywordSearch;
    }

    /**
     * Save the current state, so it can be restored later via popState.
     * Allows to backup/restart if needed.
     */
    public void pushState()
    {
        // Only the outermost push records savedPos, which keeps the earliest saved text in the
        // buffer while states are nested.
        if (savedPos == -1)
        {
            savedPos = tokenPos;
        }
        savedStates =
            new LexerState(savedStates, currentToken, tokenPos, currentPos, markPos, line, column);
    }

    /**
     * Restore the current lexer state to the previously saved state.
     */
    public void popState()
    {
        assert savedStates != null;
        restore(savedStates);
        savedStates = savedStates.previous;
        if (savedStates == null)
        {
            savedPos = -1;
        }
    }

    /**
     * Read a new buffer from the input stream.
     *
     * @return <code>true</code> if a new buffer was read,
     *          <code>false</code> otherwise.
     * @throws IOException
     *             if the reading causes an I/O Error.
     */
    private boolean fillBuffer() throws IOException
    {
        // The last character is read before the buffer shifts, so fillBuffer can tell whether
        // input ended with a newline.
        final int lastChar = currentPos > 0 ? buffer[currentPos - 1] : 0;
        if (reachedEof)
        {
            return false;
        }
        // Text is kept from the earliest saved state or live mark, or else from the current token
        // start, so restored positions stay valid after the shift.
        int pos = (savedPos == -1) ? tokenPos : savedPos;
        for (final LexerState m : marks)
        {
            pos = Math.min(pos, m.tokenPos);
        }
        if (pos > 0)
        {
            System.arraycopy(buffer, pos, buffer, 0, numChars - pos);

            // adapt all pointers within the buffer
            currentPos -= pos;
            numChars -= pos;
            if (markPos != -1)
            {
                markPos -= pos;
            }
            tokenPos -= pos;
            bufferOffset += pos;
            if (savedPos != -1)
            {
                savedPos = 0;
                // Saved states hold buffer indexes, so they must shift by the same amount as the
                // live pointers.
                savedStates.adjust(pos);
            }
            for (final LexerState m : marks)
            {
                m.adjust(pos);
            }
        }

        // enlarge the buffer if it is full
        if (numChars == buffer.length)
        {
            final char[] newBuf = new char[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuf, 0, numChars);
            buffer = newBuf;
        }

        int numRead;
        // Reader.read may return 0 for a non-empty request, so it is retried until data arrives or
        // input ends.
        while ((numRead = input.read(buffer, numChars, buffer.length - numChars)) == 0)
        {
            // retry until something was read or the end of input was reached
        }

        if (numRead == -1)
        {
            input.close();
            input = null;
            reachedEof = true;

            // special case: if the last line doesn't end with a \n we add it
            if (lastChar != (int) '\n')
            {
                buffer[numChars++] = '\n';
                return true;
            }
            return false;
        }
        assert numRead > 0;
        numChars += numRead;
        return true;
    }

    /**
     * Update the current line and column information which is based
     * in the character positions within the current buffer.
     */
    private void updatePosition()
    {
        while (tokenPos < currentPos)
        {
            final char c = buffer[tokenPos++];
            switch (c)
            {
            case '\n':
                line++;
                column = 1;
                break;
            case '\r':
                // A lone CR counts as a line break; for CR LF only the LF counts. A CR last in the
                // scanned range counts nothing.
                if (tokenPos < currentPos && buffer[tokenPos] != '\n')
                {
                    line++;
                    column = 1;
                }
                break;
            case (char) 0x2028:
            case (char) 0x2029:
                if (supportingUnicodeLineTerminators)
                {
                    line++;
                    column = 1;
                    break;
                }
                // fall through
            default:
                column++;

            }
        }
    }

    /**
     * The default implementation is a no-op to be overridden from
     * sub-classes.
     *
     * @param tok
     *            the token that needs filtering
     * @return (possibly modified value of) the token
     * @throws IOException
     *             on an I/O Error
     */
    protected int filterToken(final int tok) throws IOException
    {
        return tok;
    }

    /**
     * Use the given Reader for lexing. The lexer will buffer the input
     * internally. Additionally you may specify an input name for error
     * reporting purposes.
     *
     * @param inp the new input.
     * @param name the name of the input.
     */
    public void assignInput(final Reader inp, final String name)
    {
        if (buffer == null)
        {
            buffer = new char[INITIAL_BUFFER_SIZE];
        }
        else
        {
            // reuse the old buffer to save allocation time.
            numChars = 0;
            tokenPos = 0;
            currentPos = 0;
            currentToken = -1;
            markPos = -1;
            reachedEof = false;
            savedStates = null;
            savedPos = -1;
            repeat = false;
            marks.clear();
            bufferOffset = 0;
        }
        line = 1;
        column = 1;
        input = inp;
        inputName = name;
    }

    /**
     * Use the given named input file for lexing.
     *
     * @param fileName the name of the input file.
     * @throws FileNotFoundException if the input file could not be found.
     */
    public void assignInput(final String fileName) throws FileNotFoundException
    {
        final TFileInputStream inputFile = new TFileInputStream(fileName);
        final SmartReader inp = new SmartReader(inputFile);
        assignInput(inp, fileName);
    }

    /**
     * Use the given named input file for lexing.
     *
     * @param fileName the name of the input file.
     * @param charSet the character set to be used.
     * @throws FileNotFoundException if the input file could not be found.
     * @throws UnsupportedEncodingException if the specified character set
     * is not supported.
     */
    public void assignInput(final String fileName, final String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        final TFileInputStream inputFile = new TFileInputStream(fileName);

        final InputStreamReader inp = new InputStreamReader(inputFile, charSet);
        assignInput(inp, fileName);
    }

    /**
     * Use the given input stream for lexing.
     * Specify an input name for error reporting purposes.
     *
     * @param inputStream the input stream to be used for lexing.
     * @param name the name of the input stream.
     */
    public void assignInput(final InputStream inputStream, final String name)
    {
        final SmartReader inp = new SmartReader(inputStream);
        assignInput(inp, name);
    }

    /**
     * Return the next char from the input stream. This call automatically
     * takes care of the special character \\ and treats it according to
     * the Java spec (unicode escapes).
     *
     * @return the next character from the input, or -1 if the end of file
     *          was reached
     * @throws IOException
     *             on an I/O Error
     */
    public int nextChar() throws IOException
    {
        int currentChar;
        // currentPos may be behind numChars after reset or pushBack, and then no read is needed.
        if ((currentPos >= numChars) && (reachedEof || !fillBuffer()))
        {
            currentChar = EOF_CHAR;
        }
        else
        {
            currentChar = buffer[currentPos++];

            // unicode escape handling
            if (currentChar == '\\')
            {
                boolean foundUnicodeCodePoint = false;
                // pos is the input offset just after the backslash; rewinding there keeps the following
                // characters as plain input.
                final int pos = bufferOffset + currentPos;
                // This recursion reads one following character; the recursive call may itself
                // decode an escape.
                final int next = nextChar();

                if (next == 'u')
                {
                    final int c1 = nextChar();
                    if (isHexDigit(c1))
                    {
                        final int c2 = nextChar();
                        if (isHexDigit(c2))
                        {
                            final int c3 = nextChar();
                            if (isHexDigit(c3))
                            {
                                final int c4 = nextChar();
                                if (isHexDigit(c4))
                                {
                                    final int c = hexValue(c4) + 16 * hexValue(c3) + 16 * 16 * hexValue(c2) + 16 * 16 * 16 * hexValue(c1);

                                    // U+2028, U+2029, U+000A and quotes are not decoded
                                    foundUnicodeCodePoint = (c != 0x2028) && (c != 0x2029) &&
                                        (c != '"') && (c != '\'') && (c != '\n');

                                    if (foundUnicodeCodePoint)
                                    {
                                        currentChar = c;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!foundUnicodeCodePoint)
                {
                    // it wasn't a unicode code point -> unread
                    currentPos = pos - bufferOffset;
                }
            }
        }
        return currentChar;
    }

    /**
     * Return the next char of the input without consuming it.
     *
     * @return the next character from the input, or -1 if the end of file
     *          has been reached
     * @throws IOException
     *             on an I/O Error
     */
    public int peekChar() throws IOException
    {
        final int pos = bufferOffset + currentPos;
        final int result = nextChar();
        if (result != EOF_CHAR)
        {
            // Stepping back to the saved input offset rewinds every buffer slot the character
            // took, including a whole decoded escape.
            currentPos = pos - bufferOffset;
        }
        return result;
    }

    /**
     * Unread the given char. can only be called with chars that have
     * been consumed by this some call of nextChar
     *
     * @param c the character that has to be unread.
     */
    public void pushBack(final int c)
    {
        if (c != EOF_CHAR)
        {
            assert c >= 0;
            assert currentPos > 0;
            // The pushed character overwrites the buffer slot, so it replaces the original text
            // there.
            buffer[--currentPos] = (char) c;
        }
    }

    /**
     * Mark the current input position.
     */
    public void mark()
    {
        markPos = currentPos;
    }

    /**
     * Set the current input position to the marked input position.
     */
    public void reset()
    {
        assert markPos != -1;
        currentPos = markPos;
    }

    /**
     * Move the current input position delta positions beyond the marked
     * input position.
     *
     * @param delta The number of positions the current input position has to
     *              be moved.
     */
    public void reset(final int delta)
    {
        assert markPos != -1;
        // The mark moves along too, so later resets start from the new position.
        markPos += delta;
        currentPos = markPos;
    }

    /**
     * repeat the last token response
     */
    public void repeatLastToken()
    {
        repeat = true;
    }

    /**
     * Lex the next token from the input stream.
     *
     * @return the new token
     * @throws IOException
     *             on an I/O Error
     */
    @Override
    public int nextToken() throws IOException
    {
        if (repeat)
        {
            repeat = false;
            // The low 12 bits are the token; the bits above hold the alternate token of a weak
            // token.
            return currentToken & TOKEN_MASK;
        }
        do
        {
            updatePosition();
            currentToken = tokenize();
            currentToken = filterToken(currentToken);
        } while (currentToken < 0);

        return currentToken & TOKEN_MASK;
    }

    /**
     * Get the current token.
     *
     * @return the last token read.
     */
    @Override
    public int getCurrentToken()
    {
        return currentToken & TOKEN_MASK;
    }

    /**
     * Get the token code that is needed by the parser tables.
     * Unlike getCurrentToken, this includes the alternate token bits of
     * weak tokens.
     *
     * @return the code for the last token read.
     */
    @Override
    public int getCurrentTokenCode()
    {
        return currentToken;
    }

    /**
     * Check whether the lookahead token is a weak token.
     * @return <code>true</code> if the lookahead token is a weak token.
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isWeakToken()
    {
        // Any non-zero bits above bit 11 mark a weak token, and those bits hold its alternate.
        return (currentToken >> WEAK_SHIFT) != 0;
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
        return (tok >> WEAK_SHIFT) != 0;
    }

    /**
     * Get the alternate token of a weak current token.
     * @return the alternate token, or 0 if the current token is not weak.
     */
    @Override
    public int getAlternateToken()
    {
        return currentToken >> WEAK_SHIFT;
    }

    /**
     * Get the current position.
     *
     * @return the position of the last token read.
     */
    @Override
    public Position getPosition()
    {
        // The offset is absolute in the input, because bufferOffset counts the characters already
        // dropped from the buffer.
        return new Position(inputName, line, column, bufferOffset + tokenPos, currentPos - tokenPos);
    }

    /**
     * Get the current column.
     *
     * @return the column of the current token.
     */
    public int getColumn()
    {
        return column;
    }

    /**
     * Get the current line.
     *
     * @return the line of the last token read.
     */
    @Override
    public int getLine()
    {
        return line;
    }

    /**
     * Get the current offset to the input, always starting at zero.
     *
     * @return the current offset of the lexer.
     */
    @Override
    public int getOffset()
    {
        return bufferOffset + tokenPos;
    }

    /**
     * Get the input name.
     *
     * @return the name of the current input.
     */
    public String getInputName()
    {
        return inputName;
    }

    /**
     * Get the lexeme for the last token read.
     *
     * @return the currently matched lexeme.
     */
    @Override
    public String getLexeme()
    {
        if (currentToken == EOF_TOKEN)
        {
            // End of input has no buffer text, so a fixed lexeme is returned.
            return "eof";
        }
        return new String(buffer, tokenPos, currentPos - tokenPos);
    }

    /**
     * Gets the printable lexeme for the last token read.
     * @return a readable form of the matched lexeme that can be printed.
     */
    @Override
    public String getPrintableLexeme()
    {
        String result = getLexeme();
        final int len = result.length();
        if (len != 0)
        {
            for (int i = 0; i < len; i++)
            {
                // A lexeme with control characters is shown by its token name instead.
                if (result.charAt(i) < ' ')
                {
                    result = decode(currentToken & TOKEN_MASK);
                    return result;
                }
            }
        }
        else
        {
            result = decode(currentToken & TOKEN_MASK);
        }
        return result;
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
        // The mark stays live until it is released, so it can be restored again.
        restore((LexerState) mark);
        return bufferOffset + tokenPos;
    }

    /**
     * Sets the lexer to a saved state.
     */
    private void restore(final LexerState state)
    {
        currentToken = state.currentToken;
        tokenPos = state.tokenPos;
        currentPos = state.currentPos;
        markPos = state.markPos;
        line = state.line;
        column = state.column;
        // A pending repeat would replay a token that belongs to the discarded state.
        repeat = false;
    }

    /**
     * Returns an object representing the mark of the current
     * position. The lexer may support saving several mark
     * positions. The mark position can be reset to a previously
     * marked position using the function gotoPosition.
     * @return an object that represents the current
     * position of the lexer.
     */
    @Override
    public Object markPosition()
    {
        // Marks are independent handles: any of them may be restored or released in any order.
        final LexerState mark = new LexerState(null, currentToken, tokenPos, currentPos, markPos, line, column);
        marks.add(mark);
        return mark;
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
        marks.remove(mark);
    }

}
