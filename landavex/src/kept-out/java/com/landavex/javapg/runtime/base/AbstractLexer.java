package com.landavex.javapg.runtime.base;

import com.landavex.foundation.SmartReader;
import com.landavex.javapg.runtime.messaging.Position;

import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class AbstractLexer implements com.landavex.javapg.runtime.lexer.base.ILexer
{
    // Store
    public static final int EOF_CHAR = -1;

    private static final int INITIAL_BUFFER_SIZE = 8192;

    /**
     * Valid data is buffer[0, numChars); tokenPos is the start of the current token and currentPos
     * the next char to read, with tokenPos never past currentPos.
     */
    protected char[] buffer;
    protected int numChars = 0;
    protected int tokenPos = 0;
    protected int currentPos = 0;
    /**
     * -1 means no mark is set; both reset methods assert that one exists.
     */
    protected int markPos = -1;
    /**
     * Line and column are 1-based and describe tokenPos; only updatePosition advances them.
     */
    protected int line = 0;
    protected int column = 0;
    /**
     * Number of chars dropped from the buffer front by fillBuffer, so bufferOffset plus a buffer
     * index gives the absolute input offset.
     */
    protected int bufferOffset = 0;
    protected Reader input;
    protected String inputName;
    protected boolean reachedEof = false;
    /**
     * When set, nextToken hands back currentToken once more without lexing.
     */
    protected boolean repeat = false;
    private LexerState savedStates = null;
    /**
     * tokenPos at the outermost pushState, or -1 when no state is saved; fillBuffer keeps text
     * from here so popState can restore older positions.
     */
    private int savedPos = -1;
    /**
     * Full token code as returned by filterToken: the low 12 bits hold the token kind, the higher
     * bits the alternates of a weak token.
     */
    private int currentToken = -1;
    private boolean supportingUnicodeLineTerminators = false;
    private boolean skipKeywordSearch = false;
    /**
     * Only setFatalError sets this, and assignInput does not clear it.
     */
    private boolean hasFatalError = false;

    // Helper methods

    private static int hexValue(int c)
    {
        // Callers test isHexDigit first, so the last branch only sees 'A' to 'F'; for example 'c'
        // gives 99 + 10 - 97 = 12.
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

    private static boolean isHexDigit(int c)
    {
        if (c >= '0' && c <= '9')
        {
            return true;
        }
        else if (c >= 'a' && c <= 'f')
        {
            return true;
        }
        else if (c >= 'A' && c <= 'F')
        {
            return true;
        }
        return false;
    }

    // Construction

    protected AbstractLexer()
    {
    }

    // Methods

    protected abstract int tokenize()
        throws IOException;

    @Override
    public void init()
    {
        // override if necessary
    }


    @Override
    public boolean hasFatalError()
    {
        return hasFatalError;
    }

    public void setFatalError()
    {
        this.hasFatalError = true;
    }


    public boolean isSupportingUnicodeLineTerminators()
    {
        return supportingUnicodeLineTerminators;
    }


    public void setSupportingUnicodeLineTerminators(boolean supportingUnicodeLineTerminators)
    {
        this.supportingUnicodeLineTerminators = supportingUnicodeLineTerminators;
    }

    public boolean isSkipKeywordSearch()
    {
        return this.skipKeywordSearch;
    }


    public void setSkipKeywordSearch(boolean skipKeywordSearch)
    {
        this.skipKeywordSearch = skipKeywordSearch;
    }


    public void pushState()
    {
        // Only the first push records savedPos, so it stays the oldest text any saved state can
        // return to.
        if (savedPos == -1)
        {
            savedPos = tokenPos;
        }
        // Only indices are saved, not buffer contents, so restoring depends on fillBuffer keeping
        // text from savedPos onward.
        savedStates = new LexerState(savedStates, currentToken, tokenPos, currentPos, markPos, line, column);
    }

    public void popState()
    {
        assert savedStates != null;
        currentToken = savedStates.currentToken;
        tokenPos = savedStates.tokenPos;
        currentPos = savedStates.currentPos;
        markPos = savedStates.markPos;
        line = savedStates.line;
        column = savedStates.column;
        savedStates = savedStates.previous;
        // Clearing repeat drops any repeatLastToken request made after the matching push.
        repeat = false;
        if (savedStates == null)
        {
            savedPos = -1;
        }
    }

    private boolean fillBuffer()
        throws IOException
    {
        // Taken before any shift: the last char already consumed, used at EOF to decide whether a
        // newline must be added.
        int lastChar = currentPos > 0 ? (int) buffer[currentPos - 1] : 0;

        if (reachedEof)
        {
            return false;
        }
        // Keeps text from the oldest saved state if there is one, otherwise from the current token
        // start.
        int pos = savedPos == -1 ? tokenPos : savedPos;
        if (pos > 0)
        {
            // shift to beginning
            System.arraycopy(buffer, pos, buffer, 0, numChars - pos);
            // For example tokenPos 100 with 8192 chars buffered moves 8092 chars to the front,
            // lowers currentPos, tokenPos and markPos by 100, and raises bufferOffset by 100.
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
                // Saved snapshots get the same shift so their indices still point at the same
                // text.
                savedStates.adjust(pos);
            }
        }

        // Reached only when nothing could be dropped, e.g. a token starting at index 0 that spans
        // all 8192 chars; the buffer then grows to 16384.
        if (numChars == buffer.length)
        {
            // double buffer size
            char[] newBuf = new char[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuf, 0, numChars);
            buffer = newBuf;
        }
        int numRead;
        // A read may return 0 chars, so it retries until data or -1 arrives.
        while ((numRead = input.read(buffer, numChars, buffer.length - numChars)) == 0)
        {
        }
        if (numRead == -1)
        {
            // we reached eof
            this.input.close();
            this.input = null;
            this.reachedEof = true;
            // Input always ends with a newline: "abc" is seen as "abc\n", while input already
            // ending in '\n' reports EOF at once.
            if (lastChar == '\n')
            {
                return false;
            }
            else
            {
                buffer[numChars++] = '\n';
                return true;
            }
        }
        assert numRead > 0;
        numChars += numRead;
        return true;
    }

    private void updatePosition()
    {
        // Moves tokenPos up to currentPos, counting every char consumed by the previous token.
        while (tokenPos < currentPos)
        {
            char c = buffer[tokenPos++];
            switch (c)
            {
            case '\n':
                line++;
                column = 1;
                break;
            case '\r':
                // "\r\n" counts once, through its '\n'; a '\r' counts only when another consumed
                // char follows it and that char is not '\n'.
                if (tokenPos < currentPos && buffer[tokenPos] != '\n')
                {
                    line++;
                    column = 1;
                }
                break;
            case '\u2028':
            case '\u2029':
                if (supportingUnicodeLineTerminators)
                {
                    line++;
                    column = 1;
                }
                else
                {
                    column++;
                }
                break;
            default:
                column++;
                break;
            }
        }
    }

    /**
     * Hook for subclasses; a negative result makes nextToken discard the token and lex again.
     */
    protected int filterToken(final int tok)
        throws IOException
    {
        return tok;
    }

    @Override
    public void assignInput(Reader inp, String name)
    {
        // The first call allocates the buffer; later calls keep the possibly grown buffer and
        // reset all indices and saved states.
        if (buffer == null)
        {
            buffer = new char[INITIAL_BUFFER_SIZE];
        }
        else
        {
            numChars = 0;
            tokenPos = 0;
            currentPos = 0;
            currentToken = -1;
            markPos = -1;
            reachedEof = false;
            savedStates = null;
            savedPos = -1;
            repeat = false;
            bufferOffset = 0;
            // buffer.length is correct
        }
        line = 1; // we start with 1
        column = 1; // we start with 1
        input = inp;
        inputName = name;
    }

    @Override
    public void assignInput(String fileName)
        throws FileNotFoundException
    {
        // The file is wrapped in a SmartReader, and its name becomes the input name.
        TFileInputStream inputFile = new TFileInputStream(fileName);
        SmartReader inp = new SmartReader(inputFile);
        this.assignInput(inp, fileName);
    }

    @Override
    public void assignInput(String fileName, String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        TFileInputStream inputFile = new TFileInputStream(fileName);
        // An unknown charset name makes the InputStreamReader constructor throw
        // UnsupportedEncodingException.
        InputStreamReader inp = new InputStreamReader(inputFile, charSet);
        this.assignInput(inp, fileName);
    }

    @Override
    public void assignInput(InputStream inputStream, String name)
    {
        SmartReader inp = new SmartReader(inputStream);
        this.assignInput(inp, name);
    }

    public int nextChar()
        throws IOException
    {
        int currentChar;
        if (currentPos >= numChars)
        {
            // Once reachedEof is set, fillBuffer is not called again; the call that hits EOF may
            // still return true after adding the final newline.
            if (reachedEof || !fillBuffer())
            {
                currentChar = EOF_CHAR;
            }
            else
            {
                currentChar = buffer[currentPos++];
                if (currentChar == '\\')
                {
                    // check for \\u+
                    boolean foundUnicodeCodePoint = false;
                    // The recursive calls can refill and shift the buffer, so pos is saved as an
                    // absolute offset and turned back into a buffer index afterwards.
                    int pos = bufferOffset + currentPos;
                    int next = nextChar();
                    pos -= bufferOffset; // go back to '\\'
                    if (next == 'u')
                    {
                        int c1 = nextChar();
                        if (isHexDigit(c1))
                        {
                            int c2 = nextChar();
                            if (isHexDigit(c2))
                            {
                                int c3 = nextChar();
                                if (isHexDigit(c3))
                                {
                                    int c4 = nextChar();
                                    if (isHexDigit(c4))
                                    {
                                        int c = hexValue(c4) + 16 * hexValue(c3) + 256 * hexValue(c2) + 4096 * hexValue(c1);
                                        // For these values the escape is not expanded and stays a
                                        // literal backslash followed by its text.
                                        foundUnicodeCodePoint = c != 0x2028 && c != 0x2029 && c != '\"' && c != '\'' && c != '\n';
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
                        // Goes back to the char right after the backslash, so this call returns
                        // '\\' and the 'u' and digits are read again one by one.
                        currentPos = pos;
                    }
                }
            }
        }
        else
        {
            currentChar = buffer[currentPos++];
            if (currentChar == '\\')
            {
                // check for \\u+
                boolean foundUnicodeCodePoint = false;
                int pos = bufferOffset + currentPos;
                // Reading the next char recursively means a second backslash here is itself
                // checked for an escape.
                int next = nextChar();
                pos -= bufferOffset; // go back to '\\'
                if (next == 'u')
                {
                    int c1 = nextChar();
                    if (isHexDigit(c1))
                    {
                        int c2 = nextChar();
                        if (isHexDigit(c2))
                        {
                            int c3 = nextChar();
                            if (isHexDigit(c3))
                            {
                                int c4 = nextChar();
                                if (isHexDigit(c4))
                                {
                                    int c = hexValue(c4) + 16 * hexValue(c3) + 256 * hexValue(c2) + 4096 * hexValue(c1);
                                    // ensure that we do not generate those escaped characters
                                    // otherwise tokenization may lead to wrong program analysis
                                    foundUnicodeCodePoint = c != 0x2028 && c != 0x2029 && c != '\"' && c != '\'' && c != '\n';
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
                    // Goes back to just after the backslash; the escape text is then read as
                    // ordinary characters.
                    currentPos = pos;
                }
            }
        }
        return currentChar;
    }

    public int peekChar()
        throws IOException
    {
        // Restores the position held before the read, so an expanded escape is read again whole.
        int pos = bufferOffset + currentPos;
        int result = nextChar();
        if (result != EOF_CHAR)
        {
            // At EOF nextChar did not advance, so there is nothing to restore.
            currentPos = pos - bufferOffset;
        }
        return result;
    }

    public void pushBack(int c)
    {
        if (c != EOF_CHAR)
        {
            assert c >= 0;
            assert currentPos > 0;
            buffer[--currentPos] = (char)c;
        }
    }

    public void mark()
    {
        markPos = currentPos;
    }

    public void reset()
    {
        assert markPos != -1;
        currentPos = markPos;
    }

    // increments the mark position by delta
    public void reset(int delta)
    {
        assert markPos != -1;
        // Unlike reset(), this also moves the mark, so later resets return to the new place.
        markPos += delta;
        currentPos = markPos;
    }

    public void repeatLastToken()
    {
        this.repeat = true;
    }


    @Override
    public int nextToken()
        throws IOException
    {
        if (repeat)
        {
            repeat = false;
            // Masking strips the weak bits; for example code 0x5003 yields token 3.
            return this.currentToken & ILexer.TOKEN_MASK;
        }
        while (true)
        {
            // Runs before tokenize, so line and column describe the start of the token about to be
            // lexed.
            updatePosition();
            currentToken = tokenize();
            currentToken = filterToken(currentToken);
            // SKIP_TOKEN and other negative codes send the loop round for another token.
            if (currentToken >= 0)
            {
                break;
            }
        }
        return this.currentToken & ILexer.TOKEN_MASK;
    }


    @Override
    public int getCurrentToken()
    {
        return this.currentToken & ILexer.TOKEN_MASK;
    }

    @Override
    public int getCurrentTokenCode()
    {
        return this.currentToken;
    }

    @Override
    public boolean isWeakToken()
    {
        // Any bit above the low 12 makes the token weak; 0x5003 is weak with alternate 5.
        return (this.currentToken >> ILexer.WEAK_SHIFT) != 0;
    }

    @Override
    public boolean isWeakToken(int tok)
    {
        return (tok >> ILexer.WEAK_SHIFT) != 0;
    }


    /**
     * @return the alternate tokens. Only valid, if isWeakToken() == true, otherwise 0
     */
    @Override
    public int getAlternateToken()
    {
        return this.currentToken >> ILexer.WEAK_SHIFT;
    }


    @Override
    public Position getPosition()
    {
        // Offset is absolute, and length is the number of chars the current token covers in the
        // buffer.
        return new Position(this.inputName, this.line, this.column, this.bufferOffset + this.tokenPos, this.currentPos - this.tokenPos);
    }

    public int getColumn()
    {
        return this.column;
    }

    @Override
    public int getLine()
    {
        return this.line;
    }

    @Override
    public int getOffset()
    {
        return bufferOffset + tokenPos;
    }

    public String getInputName()
    {
        return this.inputName;
    }

    @Override
    public String getLexeme()
    {
        // The EOF token always yields "eof", not buffer text.
        if (currentToken == ILexer.EOF_TOKEN)
        {
            return "eof";
        }
        else
        {
            return new String(this.buffer, this.tokenPos, this.currentPos - this.tokenPos);
        }
    }


    @Override
    public String getPrintableLexeme()
    {
        String result = getLexeme();
        int len = result.length();
        if (len == 0)
        {
            result = this.decode(currentToken & ILexer.TOKEN_MASK);
        }
        else
        {
            for (int i = 0; i < len; i++)
            {
                // A lexeme with a control char, such as a newline, is replaced by the decoded
                // token name.
                if (result.charAt(i) < 0x20)
                {
                    result = this.decode(currentToken & ILexer.TOKEN_MASK);
                    break;
                }
            }
        }
        return result;
    }


    @Override
    public int gotoPosition(Object mark)
    {
        // pushState and popState are this class's way back to earlier positions; these mark
        // operations always throw.
        throw new UnsupportedOperationException();
    }


    @Override
    public Object markPosition()
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public void releasePosition(Object mark)
    {
        throw new UnsupportedOperationException();
    }
}
