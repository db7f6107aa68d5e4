/*
 * One saved lexer snapshot linked to the one pushed before it; adjust shifts the buffer indices of
 * the whole chain by the count of chars dropped, leaving a markPos of -1 unset.
 */
package com.landavex.javapg.runtime.lexer.base;

final class LexerState
{
    LexerState previous;
    int currentToken;
    int tokenPos = 0;
    int currentPos = 0;
    int markPos = -1;
    int line = 0;
    int column = 0;

    LexerState(LexerState prev, int tok, int tPos, int cPos, int mPos, int l, int c)
    {
        previous = prev;
        currentToken = tok;
        tokenPos = tPos;
        currentPos = cPos;
        markPos = mPos;
        line = l;
        column = c;
    }

    void adjust(int pos)
    {
        if (previous != null)
        {
            previous.adjust(pos);
        }
        currentPos -= pos;
        tokenPos -= pos;
        if (markPos != -1)
        {
            markPos -= pos;
        }
    }
}
