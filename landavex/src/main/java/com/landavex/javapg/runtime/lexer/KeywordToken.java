package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

/**
 * Class that represents a keyword.
 */
public final class KeywordToken extends Token
{
    /**
     * The array of match strings together with their respective token code.
     * The array has to be sorted by the match string to allow binary search.
     */
    Keyword[] keywords;

    /**
     * The lookup is supposed to be case-insensitive
     */
    boolean insensitive;

    /**
     * Create a new token representing a keyword.
     * @param code the code used by the lexer.
     * @param keywords the array of match strings together with their
     * respective token code.
     * @param insensitive <code>true</code> if the lookup is supposed to
     * be case-insensitive.
     */
    public KeywordToken(final int code, final Keyword[] keywords, final boolean insensitive)
    {
        super(code);

        this.keywords = keywords;
        this.insensitive = insensitive;
    }

    /**
     * Check if a string is a keyword.
     *
     * @param id
     *            The string to check
     *
     * @return <code>true</code> iff id is a keyword, <code>false</code>
     *         otherwise
     */
    public boolean isKeyword(final String id)
    {
        // getCode returns the passed code when nothing matches, so any different result means a
        // keyword.
        return getCode(id, code) != code;
    }

    /**
     * Check if a specific string could be a keyword and return an appropriate
     * token code in that case.
     * @param lexeme the lexeme with the string value.
     * @param code the token code returned if the lexeme is no keyword.
     * @return the token code for the keyword, or the token code for an
     * identifier.
     */
    private int getCode(String lexeme, final int code)
    {
        if (insensitive)
        {
            // Case-insensitive lookup lowercases the lexeme, so the keyword array must then hold
            // lowercase entries sorted by String.compareTo.
            lexeme = lexeme.toLowerCase();
        }

        int low = 0;
        int high = keywords.length;

        while (low < high)
        {
            // high stays at most keywords.length, so this sum cannot overflow for any array size.
            final int mid = (high + low) >> 1;

            final Keyword kw = keywords[mid];

            final int rel = lexeme.compareTo(kw.getKeyword());

            if (rel < 0)
            {
                high = mid;
                continue;
            }
            else if (rel <= 0)
            {
                return kw.getCode();
            }
            else
            {
                low = mid + 1;
            }
        }
        return code;
    }

    /**
     * Gets the token code for an arbitrary lexeme.
     * @param lexer the current lexer.
     * @return for identifiers the specific token code for keywords, and the
     * general keyword code for all others.
     */
    @Override
    public int getCode(final AbstractLexer lexer)
    {
        // A null lexer always yields the general code.
        if (lexer != null)
        {
            final String lexeme = lexer.getLexeme();
            return getCode(lexeme, code);
        }
        return code;
    }
}
