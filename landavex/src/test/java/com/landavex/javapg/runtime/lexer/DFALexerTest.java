/*
 * Tests the table-driven lexer on a small hand-built automaton, then drives the LALR parser
 * runtime with hand-written tables on that lexer. TinyLexer supplies the character-class map, six
 * states and a keyword group. The tests read tokens directly, return to a saved position after
 * reading far past it, and check that a weak keyword is re-read as its alternate token, also after
 * the parser has to backtrack. T_IDENT and NT_Start are the node prototypes passed to the parser.
 */
package com.landavex.javapg.runtime.lexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.javapg.runtime.lalr.AbstractLALRParser;
import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Leaf;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.javapg.runtime.tree.Visitor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DFALexerTest
{
    /**
     * Token numbers index the names array given to the lexer's constructor, where 0 is end of
     * input and 1 is the error token.
     */
    static final int IDENT = 2, EQ = 3, IF = 4, MODEL = 5, ARROW = 6;

    /**
     * Classes: 0 other, 1 letter, 2 blank or newline, 3 '=', 4 '-', 5 '>'. Tokens: letters+ (a
     * case-insensitive keyword group with the weak 'model'), blanks skipped, '=', '=->'.
     */
    public static class TinyLexer extends DFALexer
    {
        /**
         * ASCII characters not listed below keep class 0.
         */
        static final byte[] MAP = new byte[128];
        static
        {
            for (char c = 'a'; c <= 'z'; c++)
            {
                MAP[c] = 1;
                MAP[Character.toUpperCase(c)] = 1;
            }
            MAP[' '] = 2;
            MAP['\n'] = 2;
            MAP['='] = 3;
            MAP['-'] = 4;
            MAP['>'] = 5;
        }

        /**
         * MODEL is packed with IDENT shifted left by 12, and the first test expects 'Model' to
         * come back as weak with alternate IDENT. 'if' has no alternate, so it can never stand for
         * an identifier.
         */
        static final Keyword[] KW = {new Keyword("if", IF), new Keyword("model", MODEL | IDENT << 12)};

        /**
         * Each state's byte array maps a character class to the next state; -1 or a class past the
         * array's end means no move. The second argument is what the state accepts, or null for
         * nothing. Trace of "=-x": '=' reaches state 3 (accepts EQ), '-' reaches state 5 (accepts
         * nothing) and 'x' has no move, so the lexer falls back to the last accepting state and
         * returns '='.
         */
        static final State[] STATES = {new ByteState(new byte[] {-1, 1, 2, 3}, null),
                                       new ByteState(new byte[] {-1, 1}, new KeywordToken(IDENT, KW, true)),
                                       new ByteState(new byte[] {-1, -1, 2}, new Token(-1)),
                                       new ByteState(new byte[] {-1, -1, -1, -1, 5}, new Token(EQ)),
                                       new ByteState(null, new Token(ARROW)),
                                       new ByteState(new byte[] {-1, -1, -1, -1, -1, 4}, null)};

        public TinyLexer()
        {
            super(STATES, 0, 0, MAP, new char[] {0xc0, 0x24f, 1},
                  new String[] {"'<eof>'", "'<error>'", "IDENT", "'='", "'if'", "'model'", "'=->'"});
        }

        @Override
        public boolean isPrecious(final int token)
        {
            return token == IDENT;
        }

        @Override
        public boolean isVariable(final int token)
        {
            return token == IDENT;
        }
    }

    private static TinyLexer lexer(final String input)
    {
        // Each test gets a fresh lexer, so no position or buffered input carries over between
        // tests.
        final TinyLexer lexer = new TinyLexer();
        lexer.assignInput(new StringReader(input), "test");
        return lexer;
    }

    @Test
    void longestMatchSkipErrorAndKeywords() throws Exception
    {
        // The expected output shows 'ü' joining the identifier, although the class map above
        // covers only 128 characters.
        final TinyLexer lexer = lexer("= =-> =-x IF Model über\n");
        final List<String> seen = new ArrayList<>();
        int tok;
        while ((tok = lexer.nextToken()) != ILexer.EOF_TOKEN)
        {
            // A weak token is printed with its alternate after a slash, so "5:Model/2" means MODEL
            // with alternate IDENT. "IF" giving 4 shows that keyword matching ignores case.
            seen.add(tok + ":" + lexer.getLexeme() + (lexer.isWeakToken() ? "/" + lexer.getAlternateToken() : ""));
        }
        // '=-' has no token, so '=' is the longest match and '-' alone is one error token.
        assertEquals(List.of("3:=", "6:=->", "3:=", "1:-", "2:x", "4:IF", "5:Model/2", "2:über"), seen);
    }

    @Test
    void markRestoredAfterBufferRefill() throws Exception
    {
        // The input is 12003 characters long, so counting to the end reads far past both marks.
        final TinyLexer lexer = lexer("= a" + " x".repeat(6000));
        lexer.nextToken();
        final Object first = lexer.markPosition();
        assertEquals(IDENT, lexer.nextToken());
        final Object second = lexer.markPosition();
        // The first mark is released before reading on, so only the second one has to stay valid.
        lexer.releasePosition(first);
        int count = 0;
        while (lexer.nextToken() != ILexer.EOF_TOKEN)
        {
            count++;
        }
        assertEquals(6000, count);
        // Returning to a mark gives back the token that had just been read when the mark was
        // taken, with its lexeme and position. Here that is 'a' at 1-based column 3, and the next
        // token is the first 'x' at 0-based offset 4 of "= a x".
        assertEquals(2, lexer.gotoPosition(second));
        assertEquals("a", lexer.getLexeme());
        assertEquals(3, lexer.getPosition().getColumn());
        assertEquals(IDENT, lexer.nextToken());
        assertEquals("x", lexer.getLexeme());
        assertEquals(4, lexer.getPosition().getOffset());
    }

    public static class T_IDENT extends Leaf
    {
        public T_IDENT()
        {
            super(null);
        }

        @Override
        public void accept(final Visitor visitor)
        {
        }

        @Override
        public String getNodeName()
        {
            return "IDENT";
        }
    }

    public static class NT_Start extends InnerNode
    {
        public NT_Start()
        {
            super(null);
        }

        @Override
        public void accept(final Visitor visitor)
        {
        }

        @Override
        public String getNodeName()
        {
            return "Start";
        }
    }

    @Test
    void weakKeywordParsedAsItsAlternate() throws Exception
    {
        // Start : '=' IDENT ;  the weak 'model' after '=' must be re-read as IDENT.
        final List<String> messages = new ArrayList<>();
        final MessageReporter rep = (severity, pos, msg) -> messages.add(msg);
        // Rows are states 0 to 3. State 0 shifts '=' to 1, state 1 shifts IDENT to 2, state 2
        // reduces rule 0 on any lookahead (-1), and state 3 accepts at end of input (0). State 1
        // allows only IDENT, so the lexer's MODEL token must be swapped for its alternate.
        final short[][] actions = {{EQ, (short) (AbstractLALRParser.SHIFT | 1)},
                                   {IDENT, (short) (AbstractLALRParser.SHIFT | 2)},
                                   {-1, (short) AbstractLALRParser.REDUCE},
                                   {0, (short) AbstractLALRParser.ACCEPT}};
        final AbstractLALRParser parser = new AbstractLALRParser(TinyLexer.class, rep,
            new Node[] {new T_IDENT(), null, null, null, null, new NT_Start()}, actions, new short[][] {{-1, 3}},
            new short[] {5, 0, 2});
        final InnerNode root = parser.parse(new StringReader("= model"), "test");
        assertNotNull(root, messages.toString());
        assertEquals("model", root.getChild("IDENT").getLexeme());
        assertEquals(IDENT, root.getChild("IDENT").getType());
        assertTrue(messages.isEmpty());
        // 'if' has no alternate, so the same input shape fails: the reporter receives
        // "SyntaxError" and parse returns null.
        assertEquals(null, parser.parse(new StringReader("= if"), "test"));
        assertEquals(List.of("SyntaxError"), messages);

        // Start : X | '=' Y ;  X : '=' 'model' ;  Y : IDENT ;  'model' is first reduced to X, which
        // fails at the end; the saved state after '=' is restored, and reducing Y must take its goto
        // from state 1 there, not from the X state 4 left in that stack slot.
        messages.clear();
        // State 1 here takes both MODEL (towards X) and IDENT (towards Y). States 4 and 6 reject
        // every lookahead, which forces the parser back to the choice it made in state 1.
        final short[][] backtracking = {{EQ, (short) (AbstractLALRParser.SHIFT | 1)},
                                        {MODEL, (short) (AbstractLALRParser.SHIFT | 2), IDENT, (short) (AbstractLALRParser.SHIFT | 3)},
                                        {-1, (short) AbstractLALRParser.REDUCE},
                                        {-1, (short) (AbstractLALRParser.REDUCE | 1)},
                                        {-1, AbstractLALRParser.ERROR},
                                        {-1, (short) (AbstractLALRParser.REDUCE | 2)},
                                        {-1, AbstractLALRParser.ERROR},
                                        {0, (short) AbstractLALRParser.ACCEPT}};
        final AbstractLALRParser reparser = new AbstractLALRParser(TinyLexer.class, rep,
            new Node[] {new T_IDENT(), null, null, null, null, new NT_Start()}, backtracking,
            new short[][] {{-1, 4}, {1, 5, -1, 6}, {-1, 7}}, new short[] {-1, 0, 2, -1, 1, 1, 5, 2, 2});
        // The first path, through X, fails. The tree still has to hold 'model' as an IDENT child,
        // which shows the alternate token was used after the restore.
        final InnerNode reparsed = reparser.parse(new StringReader("= model"), "test");
        assertNotNull(reparsed, messages.toString());
        assertEquals("model", reparsed.getChild("IDENT").getLexeme());
    }
}
