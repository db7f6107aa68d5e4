/*
 * Drives a table-based LALR parse over tokens from the lexer and builds a tree from cloned node
 * templates. Each state's action row is scanned for the lookahead. Shifts push a state and a node.
 * Reductions pop the right-hand side, fold it into a list or an inner node, and follow the goto
 * row of the reduced non-terminal. Two kinds of snapshot let the parse retry after an error: one
 * taken when reducing on a weak token, which is replayed with the lexer's alternate token, and a
 * stack of lexer-marked snapshots taken at action conflicts, which resume at the next action for
 * that lookahead.
 */
package com.landavex.javapg.runtime.lalr;

import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.parser.AbstractParser;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Node;

import java.io.IOException;
import java.util.LinkedList;

public class AbstractLALRParser extends AbstractParser
{
  /**
   * Marker put on the node stack by an empty list reduction; it is compared by identity and
   * dropped when it ends a right-hand side.
   */
  private static final Object[] EMPTY_ARRAY = new Object[0]; 

  private final int STACK_SIZE = 128 * 1024;

  /**
   * Action words keep the kind in the top two bits and a 14-bit parameter below, so 0x4007 shifts
   * to state 7 and 0x8003 reduces by reduction entry 3.
   */
  public static final int SHIFT = 0x4000;
  public static final int REDUCE = 0x8000;
  public static final int ACCEPT = 0xc000;
  public static final short ERROR = 0;
  /**
   * Flags a reduction-table node id, not an action word, even though it is the same bit as REDUCE.
   */
  public static final int DELETABLE = 0x8000;

  private Node[] nodes;
  /**
   * Indexed by state; each row is pairs of lookahead and action, where lookahead -1 matches any
   * token.
   */
  private short[][] actionTables;
  /**
   * Indexed by non-terminal serial; each row is pairs of current state and target state, where -1
   * matches any state.
   */
  private short[][] gotoTables;

  /**
   * Reduction table. For each possible reduction, this table contains an array of 
   * three elements:
   * 1. node index, -1 if rule must not be reduced to an inner node
   * 2. non-terminal serial
   * 3. number of elements to be reduced
   */
  private short[] reductionTable;

  public AbstractLALRParser(Class<? extends ILexer> lexerClass, MessageReporter rep, Node[] nodes, short[][] actions, short[][] gotoTable, short[] reductionTable)
  {
    super(lexerClass, rep);
    this.nodes = nodes;
    this.actionTables = actions;
    this.gotoTables = gotoTable;
    this.reductionTable = reductionTable;
  }

  /**
   * Snapshot of the stacks. Only the first sp - 1 entries are copied; on restore the slot at
   * sp - 1 is set from the saved state.
   */
  static class ParserState
  {
    short[] stateStack;
    Object[] nodeStack;
    short state;
    int sp;

    ParserState(short state, int sp, short[] stateStack, Object[] nodeStack)
    {
      this.state = state;
      this.sp = sp;
      this.stateStack = new short [sp - 1];
      this.nodeStack = new Object [sp - 1];
      System.arraycopy (stateStack, 0, this.stateStack, 0, sp - 1);
      System.arraycopy (nodeStack, 0, this.nodeStack, 0, sp - 1);
    }
  }

  /**
   * Non-static because it marks and releases positions on the parser's lexer; each instance holds
   * a lexer mark until release is called, and actionTableIndex is where the action row scan
   * resumes on backtrack.
   */
  class FullParserState extends ParserState
  {
    Object lexerPosition;
    int actionTableIndex;

    FullParserState(short state, int sp, short[] stateStack, Object[] nodeStack, int actionTableIndex) throws IOException
    {
      super(state, sp, stateStack, nodeStack);
      lexerPosition = m_Lexer.markPosition ();
      this.actionTableIndex = actionTableIndex;
    }

    void release()
    {
      m_Lexer.releasePosition(lexerPosition);
      lexerPosition = null;
    }
  }

  /**
   * Hook to extend behavior of terminal shifting action.
   * @return false if nobody has modified the lookaheads, true otherwise
   */
  protected boolean shiftToken(int tok)
  {
    return false;
  }

  /**
   * Returns the root inner node on accept, or null after reporting a syntax error. nodeStack[i]
   * holds the value of the symbol that led to stateStack[i + 1], so the two stacks are offset by
   * one.
   */
  protected InnerNode doParse() throws IOException
  {
    boolean result = false;
    boolean done = false;
    short state = 0;
    int sp = 0;
    short[] stateStack = new short [STACK_SIZE];
    Object[] nodeStack = new Object [STACK_SIZE];
    int lookAhead = m_Lexer.nextToken ();
    boolean isWeak = m_Lexer.isWeakToken();
    ParserState savedState = null;
    int actionTableStartIndex = 0;
    short actionTableLookAhead = -1;
    LinkedList<FullParserState> parserStateStack = new LinkedList<FullParserState>();

    stateStack[sp++] = state;

    do
    {
      short[] actionTable = actionTables[state]; 
      int action = ERROR;
      int actionTableIndex;

      // A resumed scan must start on a pair for the current lookahead.
      assert (actionTableStartIndex == 0 || actionTable[actionTableStartIndex] == lookAhead);

      for (actionTableIndex = actionTableStartIndex; actionTableIndex < actionTable.length ; actionTableIndex += 2)
      {
        actionTableLookAhead = actionTable[actionTableIndex];
        // The first pair matching the token, or the first wildcard, wins, so row order decides
        // among conflicting actions.
        if (actionTableLookAhead == lookAhead || actionTableLookAhead == -1)
        {
          action = actionTable[actionTableIndex + 1];
          break;
        }
      }
      actionTableStartIndex = 0;

      switch (action & 0xC000)
      {
        case (ERROR) :

          // First fallback: undo the reductions done since the weak-token snapshot and retry with
          // the lexer's alternate token.
          if (savedState != null)
          {
            sp = savedState.sp;
            state = savedState.state;
            System.arraycopy (savedState.stateStack, 0, stateStack, 0, sp - 1);
            System.arraycopy (savedState.nodeStack, 0, nodeStack, 0, sp - 1);
            stateStack[sp - 1] = state;
            lookAhead = m_Lexer.getAlternateToken ();
            isWeak = false;
            savedState = null;
          
            break;
          }
          
          // Second fallback: a weak token that fails before any reduction is just swapped for its
          // alternate.
          if (isWeak)
          {
            lookAhead = m_Lexer.getAlternateToken ();
            isWeak = false;

            break;
          }
          // Last fallback: rewind the lexer to the newest conflict point and resume its action row
          // at the stored index, so the next action for that lookahead is tried.
          if (!parserStateStack.isEmpty())
          {
            FullParserState parserState = parserStateStack.removeLast();
            lookAhead = m_Lexer.gotoPosition (parserState.lexerPosition);
            parserState.release ();
            isWeak = false;
            actionTableStartIndex = parserState.actionTableIndex;
            sp = parserState.sp;
            state = parserState.state;
            System.arraycopy (parserState.stateStack, 0, stateStack, 0, sp - 1);
            System.arraycopy (parserState.nodeStack, 0, nodeStack, 0, sp - 1);
            stateStack[sp - 1] = state;

            break;
          }

          // With no fallback left, the loop ends and result stays false.
          done = true;

          break;

        case (ACCEPT) :

          done = true;
          result = true;
          // Only the bottom state and the start symbol's state remain.
          assert (sp == 2);

          break;

        case (SHIFT) :

          // A shifted token commits the weak-token choice, so its snapshot is discarded.
          if (savedState != null)
          {
            savedState = null;
          }
          
          // Notify hook.
          if (shiftToken(lookAhead))
          {
            // Once the hook has changed the lookaheads, earlier conflict points no longer apply;
            // they are dropped oldest first and each lexer mark is released.
            while (!parserStateStack.isEmpty())
            {
              FullParserState st = parserStateStack.removeFirst();
              st.release ();
            }
          }
            
          state = (short)(action & 0x3FFF);
          stateStack[sp] = state;
          Position pos = m_Lexer.getPosition();
          String lexeme;

          // Lexemes are kept only for weak or variable tokens; token 0 also ends the loop after
          // this shift.
          if (isWeak || m_Lexer.isVariable(lookAhead))
          {
            lexeme = m_Lexer.getLexeme ();
          }
          else if (lookAhead == 0)
          {
            lexeme = null;
            done = true;
          }
          else
          {
            lexeme = null;
          }

          // Only precious tokens get a node, cloned from nodes[token - 2], so token 5 clones
          // nodes[3]; others leave null, which the reduce code skips.
          if (m_Lexer.isPrecious (lookAhead))
          {
            Node node = nodes[lookAhead - 2].clone (null);
            nodeStack[sp - 1] = node;
            node.setPosition (pos);
            node.setType (lookAhead);

            if (lexeme != null)
              node.setLexeme (lexeme);
          }
          else
          {
            nodeStack[sp - 1] = null;
          }

          ++sp;
          lookAhead = m_Lexer.nextToken ();
          isWeak = m_Lexer.isWeakToken();

          break;

        case (REDUCE) :

          // Snapshot before reducing on a weak token so a later error can undo this reduction.
          if (isWeak && savedState == null)
          {
            savedState = new ParserState (state, sp, stateStack, nodeStack);
          }
          else if (actionTableLookAhead != -1 && actionTable[actionTableIndex + 2] == actionTableLookAhead)
          {
            // Another action exists for the same lookahead: remember it for backtracking
            assert (savedState == null);
            // Resuming at the next pair means a backtrack skips the action taken now, and the
            // lexer mark lets the token stream rewind to this point.
            FullParserState parserState = new FullParserState (state, sp, stateStack, nodeStack, actionTableIndex + 2);
            parserStateStack.addLast(parserState);
          }

          // Each reduction entry is three shorts, so reduction 4 (action 0x8004) reads
          // reductionTable[12..14]: node id, non-terminal serial, length.
          int param = (3 * (action & 0x3FFF));
          int length = reductionTable[param + 2];
          int nodeId = reductionTable[param];

          // After popping, the right-hand side values sit at nodeStack[sp - 1] through
          // nodeStack[sp + length - 2].
          sp -= length;
          if (sp < 1)
          {
            done = true;
            assert (false);
            break;
          }

          if (length >= 1 && nodeStack[sp + length - 2] == EMPTY_ARRAY)
            --length;

          // -1 must be tested first because it also has bit 0x8000 set; this branch folds the
          // right-hand side into one LinkedList instead of a node.
          if (nodeId == -1)
          {
            if (length == 0)
            {
              nodeStack[sp - 1] = EMPTY_ARRAY;
            }
            else 
            {
              int limit = sp - 1 + length;
              Object lastElement = nodeStack[limit - 1];
              assert (lastElement != EMPTY_ARRAY);
              LinkedList<Object> list;
              Object toAdd;

              // When the last value is already a list, as in a right-recursive rule x L, the
              // earlier values are prepended from right to left, which keeps their order and
              // reuses that list.
              if (lastElement instanceof LinkedList)
              {
                list = (LinkedList<Object>)lastElement;
                for (int i = limit - 2; i >= sp - 1; --i)
                {
                  toAdd = nodeStack[i];
                  if (toAdd != null)
                    list.offerFirst (toAdd);
                }
              }
              else
              {
                list = new LinkedList<Object>();
                for (int i = sp - 1; i < limit; ++i)
                {
                  toAdd = nodeStack[i];
                  if (toAdd != null)
                    list.add (toAdd);
                }
              }

              nodeStack[sp - 1] = list;
            }
          } 
          else if ((nodeId & 0x8000) != 0 && length == 1)
          {
            // A deletable rule over one value wraps a list in a new inner node and passes any
            // other value through unchanged; a wrapper left with a single inner-node child is
            // replaced by that child.
            if (nodeStack[sp - 1] instanceof LinkedList)
            {
              InnerNode node = (InnerNode)nodes[nodeId & 0x7FFF].clone(null);
              LinkedList<Object> list = (LinkedList<Object>)nodeStack[sp - 1];
              for (Object obj : list)
              {
                node.addChild ((Node)obj);
              }

              Node child = node.size() == 1 ? node.getChildAt(0) : null;
              if (node.size() != 1 || !(child instanceof InnerNode))
              {
                nodeStack[sp - 1] = node;
              }
              else
              {
                nodeStack[sp - 1] = child;
              }
            }
          }
          else
          {
            // Otherwise the rule's node takes Node values directly and flattens lists up to two
            // levels deep; nulls are skipped.
            InnerNode node = (InnerNode)nodes[nodeId & 0x7FFF].clone(null);
            int limit = sp - 1 + length;

            for (int i = sp - 1; i < limit; ++i)
            {
              Object child = nodeStack[i];
              if (child instanceof Node)
              {
                node.addChild((Node)child);
              }
              else if (child instanceof LinkedList<?>)
              {
                for (Object obj : (LinkedList<?>)child)
                {
                  if (obj instanceof LinkedList<?>)
                    for (Object o : (LinkedList<?>)obj)
                      node.addChild((Node)o);
                  else
                    node.addChild((Node)obj);
                }
              }
            }

            nodeStack[sp - 1] = node;
          }

          // The state exposed by the pop picks the entry in the reduced non-terminal's goto row;
          // the first match or the -1 default gives the state to push.
          state = stateStack[sp - 1];
          short[] gotoTable = gotoTables[reductionTable[param + 1]];
          for (int j = 0; j < gotoTable.length; j += 2)
          {
            short gotoState = gotoTable[j];
            if (gotoState == state || gotoState == -1)
            {
              state = gotoTable[j + 1];
              stateStack[sp++] = state;
              break;
            }
          }

          break;
      }
    }
    while (!done);

    while (!parserStateStack.isEmpty())
    {
      FullParserState st = parserStateStack.removeFirst();
      st.release ();
    }
    
    if (!result)
    {
      m_Msg.reportMessage (2, m_Lexer.getPosition (), "SyntaxError");
      return null;
    }

    // With sp at 2 this is nodeStack[0], the value reduced to the start symbol.
    return (InnerNode)nodeStack[sp - 2];
  }
}
