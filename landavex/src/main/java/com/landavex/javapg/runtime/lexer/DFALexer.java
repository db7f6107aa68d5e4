package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

import java.io.IOException;

/**
 * A longest-match lexer driven by the tables of a deterministic automaton. Generated and
 * hand-filled lexers hand these tables to the constructor:
 * <ul>
 * <li><code>State[] states</code>: the automaton. A state accepts if its token is not null. In a
 * <code>ByteState(byte[] transitions, Token token)</code>, <code>transitions[charClass]</code>
 * is the next state or -1 for none; a null or empty array means no transitions, and a row
 * shorter than the number of classes has no transitions for the classes past its end. Byte
 * targets allow at most 127 states.</li>
 * <li><code>int startState</code>: the state a token starts in;
 * <code>int bolStartState</code>: the state a token starts in at the beginning of a line
 * (column 1), for patterns that only match there. Both are the same if there are none.</li>
 * <li><code>byte[] basicMap</code>: the character class of every character
 * <code>c &lt; basicMap.length</code>.</li>
 * <li><code>char[] rangeList</code>: the classes of the characters past the basic map, as
 * triples <code>(lo, hi, class)</code> for the characters lo..hi (inclusive), sorted by lo and
 * not overlapping. Characters in neither table are in class 0.</li>
 * <li><code>String[] literals</code>: the printable name of each token code, indexed by code;
 * its length is the number of tokens.</li>
 * </ul>
 * Token codes (see <code>Token</code>): -1 skips the match (blanks, comments), 1 is the error
 * token, 0 is the end of input; the bits from 12 up hold the alternate token of a weak token. A
 * <code>KeywordToken</code> looks the matched lexeme up in its sorted keyword list (lowercased
 * first if it is case-insensitive) and returns its own code if the lexeme is no keyword.
 * <p>
 * From the start state the lexer follows the transitions as far as they go and returns the token
 * of the last accepting state passed (longest match); the input after that match is read again
 * for the next token. If no accepting state is passed, one character is consumed as the error
 * token 1.
 */
public abstract class DFALexer extends AbstractLexer
{
    private final State[] states;

    private final int startState;

    private final int bolStartState;

    private final byte[] basicMap;

    private final char[] rangeList;

    private final String[] literals;

    /**
     * Create a lexer on the given tables; see the class comment for their format.
     */
    protected DFALexer(final State[] states, final int startState, final int bolStartState, final byte[] basicMap,
            final char[] rangeList, final String[] literals)
    {
        this.states = states;
        this.startState = startState;
        this.bolStartState = bolStartState;
        this.basicMap = basicMap;
        this.rangeList = rangeList;
        this.literals = literals;
    }

    /**
     * Return the character class of c.
     */
    private int classOf(final int c)
    {
        // Characters below the basic map's length take their class directly; all others go to the
        // range search.
        if (c < basicMap.length)
        {
            return basicMap[c];
        }
        // binary search over the (lo, hi, class) triples
        int low = 0;
        // high counts triples, not chars; any trailing entries beyond a whole triple are never
        // read.
        int high = rangeList.length / 3;
        while (low < high)
        {
            // The unsigned shift keeps the midpoint non-negative even if the sum overflows.
            final int mid = (low + high) >>> 1;
            if (c < rangeList[3 * mid])
            {
                high = mid;
            }
            else if (c > rangeList[3 * mid + 1])
            {
                low = mid + 1;
            }
            else
            {
                return rangeList[3 * mid + 2];
            }
        }
        // Characters in no range, or in a gap between ranges, fall into class 0.
        return 0;
    }

    @Override
    protected int tokenize() throws IOException
    {
        // Column 1 selects the beginning-of-line start state, so patterns anchored to line start
        // match only there.
        int state = (getColumn() == 1) ? bolStartState : startState;
        int c = nextChar();
        // End of input before any character gives the end token, not an error.
        if (c == EOF_CHAR)
        {
            return EOF_TOKEN;
        }
        // The mark holds the end of the longest match so far; before any match it holds the end
        // of the first character, which the error token consumes. Marks follow buffer refills.
        mark();
        Token accepted = null;
        while (true)
        {
            final int next = states[state].getNextState(classOf(c));
            if (next < 0)
            {
                break;
            }
            state = next;
            if (states[state].getToken() != null)
            {
                accepted = states[state].getToken();
                mark();
            }
            c = nextChar();
            if (c == EOF_CHAR)
            {
                // At end of input the loop stops, and the last accepting state passed decides the
                // token.
                break;
            }
        }
        // Rewinding to the mark makes the characters read past the longest match the start of the
        // next token.
        reset();
        if (accepted == null)
        {
            return ERROR_TOKEN;
        }
        // When keyword search is skipped, the token's plain code is returned even for a
        // KeywordToken.
        return isSkipKeywordSearch() ? accepted.code : accepted.getCode(this);
    }

    @Override
    public String decode(final int i)
    {
        // Codes are indexes into literals, so a code outside 0..length - 1 throws
        // ArrayIndexOutOfBoundsException.
        return literals[i];
    }

    @Override
    public int getNumberOfTokens()
    {
        return literals.length;
    }
}
