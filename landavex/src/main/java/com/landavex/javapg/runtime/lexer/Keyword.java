package com.landavex.javapg.runtime.lexer;

/**
 * A keyword of a KeywordToken with the token code it stands for.
 */
public final class Keyword
{
    private final String keyword;

    private final int code;

    /**
     * Both values are stored as given and never checked, so a null keyword or any code is kept.
     */
    public Keyword(final String keyword, final int code)
    {
        this.keyword = keyword;
        this.code = code;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public int getCode()
    {
        return code;
    }
}
