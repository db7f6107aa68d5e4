package com.landavex.javapg.runtime.lalr;

import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.parser.AbstractParser;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Node;

import java.io.IOException;
import java.util.LinkedList;

/**
 * The common base class of all LALR parsers
 * 
 * 
 */
public class AbstractLALRParser extends AbstractParser
{
    /**
     * Creates an empty array that can be appended to nodeStack. We use
     * this array to avoid excessive creation of LinkedList nodes.
     */
    private final static Object[] EMPTY_ARRAY = new Object[0];

    /**
     * The length of state and node stack.
     */
    private final int STACK_SIZE = 16384;

    /**
     * This bit in an action signals that the parser has to shift the
     * next state on the parser's state stack.
     */
    public static final int SHIFT = 1 << 14;

    /**
     * This bit in an action signals that the parser has to reduce using
     * a given rule.
     */
    public static final int REDUCE = 1 << 15;

    /**
     * This bit in an action signals that the parser has to accept the input.
     */
    public static final int ACCEPT = 3 << 14;

    /**
     * The value for an action signaling a syntax error.
     */
    public static final short ERROR = 0;

    /**
     * This bit in a reduction denotes a generated rule that has an expansion
     * built around it.
     */
    public static final int DELETABLE = 1 << 15;

    /**
     * Constructs a parser for a given lexer.
     * 
     * @param lexerClass
     *            the lexer to use
     * @param rep
     *            the message reporter for reporting message
     * @param nodes
     *            the node class for nodes on the node stack
     * @param actions
     *            the action table for shifting to a state
     * @param gotoTable
     *            the table for detecting a goto state
     * @param reductionTable
     *            the table for reductions
     */
    public AbstractLALRParser(Class<? extends ILexer> lexerClass, MessageReporter rep, Node[] nodes, short[][] actions,
            short[][] gotoTable, short[] reductionTable)
    {
        super(lexerClass, rep);

        this.nodes = nodes;
        actionTables = actions;
        gotoTables = gotoTable;
        this.reductionTable = reductionTable;
    }

    /**
     * Class that represents a saved parser state.
     */
    static class ParserState
    {
        /**
         * Construct a ParserState object.
         * 
         * @param state
         *            the state of the current state of the parser.
         * @param sp
         *            the stack pointer, i.e. the number of elements at the
         *            state stack
         * @param stateStack
         *            the state stack
         * @param nodeStack
         *            the node stack
         */
        ParserState(final short state, final int sp, final short[] stateStack, final Object[] nodeStack)
        {
            this.state = state;
            this.sp = sp;
            // The saved copy holds only the first sp - 1 entries; restoring copies the same count
            // back, and the top slot is set from the saved state.
            this.stateStack = new short[sp - 1];
            this.nodeStack = new Object[sp - 1];
            System.arraycopy(stateStack, 0, this.stateStack, 0, sp - 1);
            System.arraycopy(nodeStack, 0, this.nodeStack, 0, sp - 1);
        }

        /**
         * the state stack.
         */
        short[] stateStack;

        /**
         * the node stack.
         */
        Object[] nodeStack;

        /**
         * the current state of the parser.
         */
        short state;

        /**
         * The stack pointer, i.e. the number of elements at the state stack.
         */
        int sp;
    }

    /**
     * Class that represents a saved parser and lexer state.
     */
    class FullParserState extends ParserState
    {
        /**
         * A marker to the saved lexer position.
         */
        Object lexerPosition;

        /**
         * The index in the action table at which the search for a matching
         * action continues when this state is restored.
         */
        int actionTableIndex;

        /**
         * A copy of the lookahead token.
         */
        int lookAhead;

        /**
         * Construct a FullParserState object.
         * 
         * @param state
         *            the state of the current state of the parser.
         * @param sp
         *            the stack pointer, i.e. the number of elements at the
         *            state stack
         * @param stateStack
         *            the state stack
         * @param nodeStack
         *            the node stack
         * @param actionTableIndex
         *            the current index in the action table for finding a good
         *            matching pair of terminal, next position in the table
         * @param lookAhead
         *            the lookahead token
         * @throws IOException
         *             on an I/O error
         */
        FullParserState(final short state, final int sp, final short[] stateStack, final Object[] nodeStack, final int actionTableIndex,
                final int lookAhead) throws IOException
        {
            // The lexer mark is taken here, so a saved state always pins a lexer position until
            // release() is called.
            super(state, sp, stateStack, nodeStack);
            lexerPosition = m_Lexer.markPosition();
            this.lookAhead = lookAhead;
            this.actionTableIndex = actionTableIndex;
        }

        /**
         * Release the resources of this object.
         */
        void release()
        {
            // Every FullParserState must be released exactly once, either when it is popped for
            // backtracking or when the saved stack is discarded.
            m_Lexer.releasePosition(lexerPosition);
            lexerPosition = null;
        }
    }

    /**
     * The nodes to create.
     */
    private final Node[] nodes;

    /**
     * The action table.
     */
    private final short[][] actionTables;

    /**
     * the goto table.
     */
    private final short[][] gotoTables;

    /**
     * The reduction table.
     */
    private final short[] reductionTable;

    /**
     * Called before a token is shifted. Returning <code>true</code> discards
     * all saved backtracking states.
     */
    protected boolean shiftToken(int tok)
    {
        return false;
    }

    /**
     * Do the parsing.
     * 
     * @throws IOException
     *             on an I/O error
     */
    @Override
    protected InnerNode doParse() throws IOException
    {
        boolean result = false;
        boolean done = false;

        short state = 0;
        int sp = 0;

        final short[] stateStack = new short[STACK_SIZE];

        final Object[] nodeStack = new Object[STACK_SIZE];

        // The first token is read before the loop, so the loop always sees a valid lookahead on
        // its first pass.
        int lookAhead = m_Lexer.nextToken();
        boolean isWeak = m_Lexer.isWeakToken();
        int actionTableStartIndex = 0;
        short actionTableLookAhead = -1;
        final LinkedList<FullParserState> parserStateStack = new LinkedList<>();

        // The stack pointer counts filled slots; state 0 sits in slot 0, and the node for the
        // symbol shifted into slot k is stored at nodeStack[k - 1].
        stateStack[sp++] = state;
        // A weak first token is saved with its alternate like one read after a shift.
        if (isWeak)
        {
            parserStateStack.addLast(new FullParserState(state, sp, stateStack, nodeStack, 0, m_Lexer.getAlternateToken()));
        }
        do
        {
            final short[] actionTable = actionTables[state];

            int action = ERROR;
            int actionTableIndex;

            // When resuming after backtracking, the search restarts at the saved entry, which must
            // hold the same lookahead that produced the conflicting reduce.
            assert actionTableStartIndex == 0 || actionTable[actionTableStartIndex] == lookAhead;

            // Action rows are pairs of lookahead and action; a lookahead of -1 is a default entry
            // that matches any token, so it must come last in a row.
            for (actionTableIndex = actionTableStartIndex; actionTableIndex < actionTable.length; actionTableIndex += 2)
            {
                actionTableLookAhead = actionTable[actionTableIndex];

                if ((actionTableLookAhead == lookAhead) ||
                    (actionTableLookAhead == -1))
                {
                    action = actionTable[actionTableIndex + 1];
                    break;
                }
            }
            // A resume index applies to one search only; later states search from the start of
            // their rows.
            actionTableStartIndex = 0;

            // Masking with ACCEPT leaves only the two kind bits: 0 means error, SHIFT or REDUCE
            // alone select that kind, and both bits together mean accept.
            switch (action & ACCEPT)
            {
            case ERROR:
                // A weak token first gets one retry as its alternate token before any saved state
                // is restored.
                if (isWeak)
                {
                    lookAhead = m_Lexer.getAlternateToken();
                    isWeak = false;
                }
                else if (!parserStateStack.isEmpty())
                {
                    // The most recent saved state is restored first, so alternatives are tried
                    // depth first.
                    final FullParserState parserState = parserStateStack.removeLast();
                    m_Lexer.gotoPosition(parserState.lexerPosition);
                    parserState.release();
                    isWeak = false;
                    lookAhead = parserState.lookAhead;
                    actionTableStartIndex = parserState.actionTableIndex;
                    sp = parserState.sp;
                    state = parserState.state;
                    // The sp - 1 entries saved earlier are copied back, which matches the range
                    // the ParserState constructor copied.
                    System.arraycopy(parserState.stateStack, 0, stateStack, 0, sp - 1);
                    System.arraycopy(parserState.nodeStack, 0, nodeStack, 0, sp - 1);
                    stateStack[sp - 1] = state;
                }
                else
                {
                    done = true;
                }
                break;
            case SHIFT:
                // A true result commits the parse up to this point; the saved states are released
                // so their lexer marks are freed.
                if (shiftToken(lookAhead))
                {
                    while (!parserStateStack.isEmpty())
                    {
                        final FullParserState st = parserStateStack.removeFirst();
                        st.release();
                    }
                }
                // The low 14 bits of a shift action hold the target state, so state numbers must
                // stay below 16384.
                state = (short) (action & 0x3fff);
                stateStack[sp] = state;

                final Position pos = m_Lexer.getPosition();
                String lexeme;
                if (m_Lexer.isWeakToken() ||
                    m_Lexer.isVariable(lookAhead))
                {
                    lexeme = m_Lexer.getLexeme();
                }
                else if (lookAhead == ILexer.EOF_TOKEN)
                {
                    lexeme = null;
                    done = true;
                }
                else
                {
                    lexeme = null;
                }
                if (m_Lexer.isPrecious(lookAhead))
                {
                    // Node prototypes are indexed by token - 2, so token codes 0 and 1 never map
                    // to a prototype.
                    final Node node = nodes[lookAhead - 2].clone(null);
                    nodeStack[sp - 1] = node;
                    node.setPosition(pos);
                    node.setType(lookAhead);
                    if (lexeme != null)
                    {
                        node.setLexeme(lexeme);
                    }

                }
                else
                {
                    // A null entry keeps the node stack aligned with the state stack for tokens
                    // that build no node.
                    nodeStack[sp - 1] = null;
                }
                sp++;
                lookAhead = m_Lexer.nextToken();
                isWeak = m_Lexer.isWeakToken();
                // After a weak token is read, the state is saved with its alternate token, so a
                // later error can re-parse from here using the alternate reading.
                if (isWeak)
                {
                    final FullParserState parserState =
                        new FullParserState(state, sp, stateStack, nodeStack, 0, m_Lexer.getAlternateToken());
                    parserStateStack.addLast(parserState);
                }
                break;
            case REDUCE:
                // Another entry for the same lookahead right after this one marks a conflict; the
                // state is saved so the parser can resume at that next entry on error.
                if ((actionTableLookAhead != -1) &&
                    (actionTable[actionTableIndex + 2] == actionTableLookAhead))
                {
                    final FullParserState parserState =
                        new FullParserState(state, sp, stateStack, nodeStack, actionTableIndex + 2, lookAhead);
                    parserStateStack.addLast(parserState);
                }
                // Each reduction takes three table slots: node id, goto-table index and
                // right-hand-side length. For example, rule 5 reads slots 15, 16 and 17.
                final int param = 3 * (action & 0x3fff);
                int length = reductionTable[param + 2];
                final int nodeId = reductionTable[param];
                sp -= length;
                // Popping below the initial state means the tables do not fit the input, so
                // parsing stops with failure.
                if (sp < 1)
                {
                    done = true;
                }
                else
                {
                    // An EMPTY_ARRAY on top marks an empty list; it is dropped from the symbol
                    // count so it adds no children.
                    if (length >= 1 && nodeStack[sp + length - 2] == EMPTY_ARRAY)
                    {
                        length--;
                    }
                    // A node id of -1 marks a list rule; its symbols are gathered into a
                    // LinkedList rather than building a node.
                    if (nodeId == -1)
                    {
                        if (length == 0)
                        {
                            nodeStack[sp - 1] = EMPTY_ARRAY;
                        }
                        else
                        {
                            final int limit = sp - 1 + length;
                            final Object lastElement = nodeStack[limit - 1];

                            assert lastElement != EMPTY_ARRAY;

                            LinkedList<Object> list;

                            // When the last symbol is already a list, the earlier symbols are put
                            // in front of it in reverse order, so the original order is kept
                            // without copying the list.
                            if (lastElement instanceof LinkedList<?>)
                            {
                                @SuppressWarnings("unchecked")
                                final LinkedList<Object> tmpList = (LinkedList<Object>) lastElement;
                                list = tmpList;
                                for (int i = limit - 2; i >= sp - 1; i--)
                                {
                                    final Object toAdd = nodeStack[i];
                                    if (toAdd != null)
                                    {
                                        list.offerFirst(toAdd);
                                    }
                                }
                            }
                            else
                            {
                                list = new LinkedList<Object>();
                                for (int i = sp - 1; i < limit; i++)
                                {
                                    final Object toAdd = nodeStack[i];
                                    if (toAdd != null)
                                    {
                                        list.add(toAdd);
                                    }
                                }
                            }
                            nodeStack[sp - 1] = list;
                        }
                    }
                    else if (((nodeId & DELETABLE) != 0) && (length == 1))
                    {
                        if (nodeStack[sp - 1] instanceof LinkedList<?>)
                        {
                            // The low 15 bits select the node prototype, because bit 15 is the
                            // DELETABLE flag.
                            final InnerNode node = (InnerNode) nodes[nodeId & 0x7fff].clone(null);

                            @SuppressWarnings("unchecked")
                            final LinkedList<Object> list = (LinkedList<Object>) nodeStack[sp - 1];
                            node.addChildren(list);
                            final Node child = node.size() == 1 ? node.getChildAt(0) : null;
                            if (node.size() == 1 && child instanceof InnerNode)
                            {
                                nodeStack[sp - 1] = child;
                            }
                            else
                            {
                                nodeStack[sp - 1] = node;
                            }
                        }
                    }
                    else
                    {
                        final InnerNode node = (InnerNode) nodes[nodeId & 0x7fff].clone(null);
                        final int limit = sp - 1 + length;
                        // Null entries from non-precious tokens and EMPTY_ARRAY markers are
                        // neither Node nor LinkedList, so they add no children.
                        for (int i = sp - 1; i < limit; i++)
                        {
                            final Object child = nodeStack[i];
                            if (child instanceof Node)
                            {
                                node.addChild((Node) child);
                            }
                            else if (child instanceof LinkedList<?>)
                            {
                                @SuppressWarnings("unchecked")
                                final LinkedList<Object> list = (LinkedList<Object>) child;
                                node.addChildren(list);
                            }
                        }
                        node.fitToSize();
                        nodeStack[sp - 1] = node;
                    }

                    // The goto is taken from the state uncovered by the pop; the row is pairs of
                    // from-state and target, and -1 is a default that matches any state.
                    state = stateStack[sp - 1];
                    final short[] gotoTable = gotoTables[reductionTable[param + 1]];
                    for (int j = 0; j < gotoTable.length; j += 2)
                    {
                        final short st = gotoTable[j];
                        if (st == state || st == -1)
                        {
                            state = gotoTable[j + 1];
                            stateStack[sp++] = state;
                            break;
                        }
                    }

                }
                break;
            case ACCEPT:
                done = true;
                result = true;

                // On accept only the start state and the one result slot remain, and that result
                // is read from nodeStack[sp - 2].
                assert sp == 2;

                break;
            default:
                break;
            }
        } while (!done);

        // Any saved states still left are released so no lexer marks stay pinned after parsing.
        while (!parserStateStack.isEmpty())
        {
            final FullParserState st = parserStateStack.removeFirst();
            st.release();
        }
        if (!result)
        {
            // Lookahead 1 stands for an invalid token, reported as such unless the lexer has
            // already flagged a fatal error.
            if (lookAhead != ILexer.ERROR_TOKEN)
            {
                m_Msg.reportMessage(2, m_Lexer.getPosition(), "SyntaxError");
            }
            else if (!m_Lexer.hasFatalError())
            {
                m_Msg.reportMessage(2, m_Lexer.getPosition(), "InvalidToken");
            }
            return null;
        }

        return (InnerNode) nodeStack[sp - 2];
    }
}
