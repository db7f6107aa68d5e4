/*
 * Hand-written lexer that returns one token code per tokenize call and scans a run of letters as a
 * single WORD. The codes must match the slots of LITERALS, because decode indexes that array by
 * code and getNumberOfTokens returns its length.
 */
package sample;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

import java.io.IOException;

/**
 * Lexer written by hand, the external lexer of Words.grammar: javapg reads the token constants
 * below from this file. Words are letters; blanks are skipped.
 */
public class WordLexer extends AbstractLexer
{
    /**
     * Codes start at 2, after the LITERALS slots for end of file and error. The trailing VARIABLE
     * mark is the form the generator reads to treat WORD as carrying its lexeme.
     */
    public static final int WORD = 2; // VARIABLE
    public static final int COMMA = 3;
    public static final int DOT = 4;

    /**
     * Indexed by token code, so the order must follow the constants; for example, entry 3 is
     * COMMA's text.
     */
    private static final String[] LITERALS = { "<EOF>", "<error>", "WORD", "','", "'.'" };

    @Override
    protected int tokenize() throws IOException
    {
        int c = nextChar();
        if (c == EOF_CHAR)
        {
            return EOF_TOKEN;
        }
        if (Character.isWhitespace(c))
        {
            return SKIP_TOKEN;
        }
        if (c == ',')
        {
            return COMMA;
        }
        if (c == '.')
        {
            return DOT;
        }
        if (!Character.isLetter(c))
        {
            return ERROR_TOKEN;
        }
        // It peeks before consuming, so the character after the word stays for the next call; for
        // "red," the loop stops before ',', which comes back as COMMA next time.
        while (peekChar() != EOF_CHAR && Character.isLetter(peekChar()))
        {
            nextChar();
        }
        return WORD;
    }

    public String decode(int token)
    {
        // A code outside the table prints as its number; for example, 7 becomes "7".
        return token >= 0 && token < LITERALS.length ? LITERALS[token] : String.valueOf(token);
    }

    public boolean isPrecious(int token)
    {
        return token == WORD;
    }

    public boolean isVariable(int token)
    {
        return token == WORD;
    }

    public int getNumberOfTokens()
    {
        return LITERALS.length;
    }
}
