package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

/**
 * The token an accepting lexer state returns. Its code is -1 for a skipped token (blanks,
 * comments), 1 for the error token, otherwise a token kind, with the alternate token of a weak
 * token in the bits from 12 up.
 */
public class Token
{
    /**
     * The token code.
     */
    protected final int code;

    public Token(final int code)
    {
        this.code = code;
    }

    /**
     * Gets the token code for the lexeme just matched by the lexer.
     * @param lexer the current lexer.
     * @return the token code.
     */
    public int getCode(final AbstractLexer lexer)
    {
        // The lexer argument is not used here; a subclass can override this to choose the code
        // from the matched text.
        return code;
    }
}
