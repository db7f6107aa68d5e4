package com.landavex.javapg.generated;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lexer of the grammar language, written by hand; its token codes are those PGenParser's tables
 * use. Blanks and comments (// to the end of the line, and /* ... *&#47;) are skipped. Names are
 * letters, digits and '_', not starting with a digit; lowercase keywords are taken out of them.
 * A predefined character set is a name after '$'; CHAR and STRING literals are quoted with ' and "
 * and hold backslash escapes.
 * <p>
 * The constants are written as the generator reads those of an external lexer: codes 2 to 5 keep
 * their lexeme (VARIABLE), codes up to 21 get a leaf in the tree (PRECIOUS), the others none.
 */
public class PGenLexer extends AbstractLexer
{
    public static final int IDENT = 2; // VARIABLE
    public static final int PREDEF = 3; // VARIABLE
    public static final int CHAR = 4; // VARIABLE
    public static final int STRING = 5; // VARIABLE
    public static final int KWSKIP = 6; // PRECIOUS
    public static final int KWERROR = 7; // PRECIOUS
    public static final int TOKEN = 8; // PRECIOUS
    public static final int ANY = 9; // PRECIOUS
    public static final int VARIABLE = 10; // PRECIOUS
    public static final int PRECIOUS = 11; // PRECIOUS
    public static final int WEAK = 12; // PRECIOUS
    public static final int DELETABLE = 13; // PRECIOUS
    public static final int IGNORABLE = 14; // PRECIOUS
    public static final int INSENSITIVE = 15; // PRECIOUS
    public static final int START = 16; // PRECIOUS
    public static final int ASTERISK = 17; // PRECIOUS
    public static final int ATBOL = 18; // PRECIOUS
    public static final int OPT = 19; // PRECIOUS
    public static final int PLUS = 20; // PRECIOUS
    public static final int AT = 21; // PRECIOUS
    public static final int CHARSET = 22;
    public static final int LEXER = 23;
    public static final int GROUP = 24;
    public static final int PARSER = 25;
    public static final int TOKENSET = 26;
    public static final int PACKAGE = 27;
    public static final int VISITOR = 28;
    public static final int DOTDOT = 29;
    public static final int MINUS = 30;
    public static final int DOT = 31;
    public static final int SEMI = 32;
    public static final int COMMA = 33;
    public static final int LPAREN = 34;
    public static final int RPAREN = 35;
    public static final int LBRACE = 36;
    public static final int RBRACE = 37;
    public static final int BAR = 38;
    public static final int EQ = 39;

    /**
     * This array is indexed by token code, so entry 6 is the text of KWSKIP. An entry added here
     * must match the constants above, and it changes getNumberOfTokens, which is now 40.
     */
    private static final String[] LITERALS = {
        "<EOF>", "<error>", "IDENT", "PREDEF", "CHAR", "STRING", "'skip'", "'error'", "'token'", "'any'",
        "'variable'", "'precious'", "'weak'", "'deletable'", "'ignorable'", "'insensitive'", "'start'",
        "'*'", "'^'", "'?'", "'+'", "'@'", "'charset'", "'lexer'", "'keywords'", "'parser'", "'tokenset'",
        "'package'", "'visitor'", "'..'", "'-'", "'.'", "';'", "','", "'('", "')'", "'{'", "'}'", "'|'",
        "'='" };

    private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    static
    {
        // Keywords are the entries from KWSKIP on whose first character after the quote is a
        // letter. 'skip' gives skip, and GROUP is matched by the word keywords. Punctuation such
        // as '*' is left out.
        for (int token = KWSKIP; token < LITERALS.length; ++token)
        {
            String literal = LITERALS[token];
            if (Character.isLetter(literal.charAt(1)))
            {
                KEYWORDS.put(literal.substring(1, literal.length() - 1), token);
            }
        }
    }

    public PGenLexer()
    {
    }

    @Override
    protected int tokenize() throws IOException
    {
        int c = nextChar();
        switch (c)
        {
          case EOF_CHAR:
            return EOF_TOKEN;
          case ' ':
          case '\t':
          case '\n':
          case '\r':
          case '\f':
            // Only these five characters start the run, but the run then takes every character
            // Character.isWhitespace accepts.
            while (Character.isWhitespace(peekChar()))
            {
                nextChar();
            }
            return SKIP_TOKEN;
          case '/':
            return comment();
          case '\'':
            return quoted('\'', CHAR);
          case '"':
            return quoted('"', STRING);
          case '$':
            // A '$' not followed by a name start is an error on its own, and the next character is
            // read again as a new token.
            return isNameStart(peekChar()) ? name(PREDEF) : ERROR_TOKEN;
          case '.':
            if (peekChar() == '.')
            {
                nextChar();
                return DOTDOT;
            }
            return DOT;
          case '*':
            return ASTERISK;
          case '^':
            return ATBOL;
          case '?':
            return OPT;
          case '+':
            return PLUS;
          case '@':
            return AT;
          case '-':
            return MINUS;
          case ';':
            return SEMI;
          case ',':
            return COMMA;
          case '(':
            return LPAREN;
          case ')':
            return RPAREN;
          case '{':
            return LBRACE;
          case '}':
            return RBRACE;
          case '|':
            return BAR;
          case '=':
            return EQ;
          default:
            if (isNameStart(c))
            {
                int token = name(IDENT);
                // The lookup is case-sensitive and done only for IDENT. So Skip stays a name, and
                // a name after '$' stays PREDEF.
                Integer keyword = KEYWORDS.get(getLexeme());
                return keyword == null ? token : keyword.intValue();
            }
            return ERROR_TOKEN;
        }
    }

    private static boolean isNameStart(int c)
    {
        // EOF_CHAR is rejected before Character.isLetter sees it. isLetter also accepts non-ASCII
        // letters.
        return c != EOF_CHAR && (Character.isLetter(c) || c == '_');
    }

    /**
     * Reads the rest of a name and returns token.
     */
    private int name(int token) throws IOException
    {
        int c = peekChar();
        while (c != EOF_CHAR && (Character.isLetterOrDigit(c) || c == '_'))
        {
            nextChar();
            c = peekChar();
        }
        return token;
    }

    /**
     * After '/': a line or block comment is skipped; anything else is an error.
     */
    private int comment() throws IOException
    {
        int c = nextChar();
        if (c == '/')
        {
            // The '\n' is consumed together with the comment.
            while ((c = nextChar()) != '\n' && c != EOF_CHAR)
            {
                // skip to the end of the line
            }
            return SKIP_TOKEN;
        }
        if (c == '*')
        {
            int previous = 0;
            while ((c = nextChar()) != EOF_CHAR)
            {
                if (previous == '*' && c == '/')
                {
                    return SKIP_TOKEN;
                }
                previous = c;
            }
            // An unclosed block comment gives one error token that covers the rest of the input.
            return ERROR_TOKEN;
        }
        // A lone '/' is an error, and the character after it is put back to be read as the next
        // token.
        pushBack(c);
        return ERROR_TOKEN;
    }

    /**
     * Reads a literal up to its closing quote; a backslash escapes the next character. The
     * literal must end on its line.
     */
    private int quoted(int quote, int token) throws IOException
    {
        int c;
        while ((c = nextChar()) != quote)
        {
            if (c == '\\')
            {
                c = nextChar();
            }
            // The escaped character is checked too, so a backslash before a newline or end of
            // input also fails, while an escaped quote does not end the literal. An empty literal
            // such as '' is accepted.
            if (c == '\n' || c == EOF_CHAR)
            {
                return ERROR_TOKEN;
            }
        }
        return token;
    }

    public String decode(int token)
    {
        // Codes out of range are shown as their number.
        return token >= 0 && token < LITERALS.length ? LITERALS[token] : String.valueOf(token);
    }

    public boolean isPrecious(int token)
    {
        // These ranges must follow the constants: 2 to 21 are precious and 2 to 5 are variable.
        return token >= IDENT && token <= AT;
    }

    public boolean isVariable(int token)
    {
        return token >= IDENT && token <= STRING;
    }

    public int getNumberOfTokens()
    {
        return LITERALS.length;
    }
}
