/*
 * Writes the Java source of a parser class that extends AbstractLALRParser, then generates the
 * node classes. The class body holds the nodes array, the action tables, a per-state map into
 * them, the goto rows and the reduction table, each filled by a static init method, and a static
 * block calls those methods in order. generateActionTables runs before the static block is written
 * because its return value says how many init methods to call. The emitted tables follow the
 * encoding the runtime parser reads: action pairs with -1 as a wildcard, goto rows ending in a -1
 * default, and three shorts per reduction.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.grammar.ICodeGenerator;
import com.landavex.javapg.grammar.IGrammar;
import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.util.StringUtility;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LALRParserGenerator implements ICodeGenerator
{
  /**
   * Interface ICodeGenerator 
   */

  public boolean generateCode(FileManager mgr, IGrammar grammar)
  {
    // Nothing is written and false is returned when no output could be created.
    PrintWriter out = mgr.createJavaModule(grammar.getParserName());
    if (out == null)
      return false;

    generateParserClass(grammar, out);

    out.close();

    return NodeClassGenerator.generateNodeClasses(mgr, grammar);
  }

  private void generateParserClass(IGrammar grammar, PrintWriter out)
  {
    String packageName = StringUtility.concat(grammar.getPackageComponents(), '.');
    out.println ("import " + packageName + ".node.*;\n");
    out.println ("import com.landavex.javapg.runtime.messaging.MessageReporter;");
    out.println ("import com.landavex.javapg.runtime.lalr.*;\n");
    out.println ("import com.landavex.javapg.runtime.lexer.base.ILexer;\n");
    out.println ("import com.landavex.javapg.runtime.tree.Node;\n");
    out.println ("public class " + grammar.getParserName() + " extends AbstractLALRParser");
    out.println ("{");
    grammar.generateNodesArray(out);
    int noOfActionInitFunctions = generateActionTables((LALRGrammar)grammar, out);
    generateStates((LALRGrammar)grammar, out);
    generateGotoMap(grammar, out);
    generateReductionInfo((LALRGrammar)grammar, out);
    out.println ();
    out.println ("    static");
    out.println ("    {");
    out.println ("        initNodes();");
    for (int i = 0; i < noOfActionInitFunctions; ++i)
      out.println (String.format("        initActionTables%d();", i));
    // initStateActions reads rows out of actionTables, so it must run after every initActionTables
    // method has filled that array.
    out.println ("        initStateActions();");
    out.println ("        initGotoTable();");
    out.println ("        initReductionTable();");
    out.println ("    }");
    out.println ();
    // Both constructors hand stateActions, not actionTables, to the runtime, which indexes action
    // rows by state.
    out.println (
      "    public " + grammar.getParserName() + "(MessageReporter rep, Class<? extends ILexer> lexerClass)\n    " +
      "{\n    " +
      "    super(lexerClass, rep, nodes, stateActions, gotoTable, reductionTable);\n    }\n    \n" +
      "    public " + grammar.getParserName() + "(MessageReporter rep)\n    " +
      "{\n    " + 
      "    super(" + grammar.getLexerName() + ".class, rep, nodes, stateActions, gotoTable, reductionTable);        \n    " +
      "}"
    );
    out.println ("}");
  }

  private void generateStates(LALRGrammar grammar, PrintWriter out)
  {
    List<DeterministicState> states = grammar.getStates();
    int index = 0;

    out.println("    private static short[][] stateActions;");
    out.println();
    out.println("    private static void initStateActions()");
    out.println("    {");
    out.println("        stateActions = new short[][] {");

    for (DeterministicState state : states)
    {
      // States sharing an action table point at the same row, so each distinct row is emitted
      // once.
      out.println("            /* " + index + " */ actionTables[" + state.getActionTableIndex() + "],");
      ++index;
    }

    out.println("        };");
    out.println("    }\n");
  }

  private int generateActionTables(LALRGrammar grammar, PrintWriter out)
  {
    List<ActionTable> actionTables = grammar.getActionTables();
    int index = 0;

    out.println("    private static short[][] actionTables;\n");
    // The first init method also allocates the array that later ones fill.
    out.println("    private static void initActionTables0()");
    out.println("    {");
    out.println (String.format ("        actionTables = new short[%d][];", actionTables.size()));

    int functionIndex = 1;
    for (ActionTable actionTable : actionTables)
    {
      out.print(String.format ("        actionTables[%d] = new short[] { ", index));
      ++index;

      int pairs = 0;
      Iterator<GrammarSymbol> keys = actionTable.iterator();
      while (keys.hasNext())
      {
        Terminal terminal = (Terminal)keys.next ();
        List<Integer> encodedActions = actionTable.getActionsFor(terminal);
        // A terminal with several actions gets consecutive pairs with the same lookahead, which is
        // how the runtime detects a conflict to backtrack over.
        for (Integer intVal : encodedActions)
        {
          short encodedAction = intVal.shortValue();
          int action = encodedAction & 0xC000;
          int param = encodedAction & 0x3FFF;

          if (pairs > 0)
            out.print(", ");

          // ANY becomes the -1 wildcard; other terminals are written as constants on the lexer
          // class.
          if (terminal == ActionTable.ANY)
          {
            out.print(-1);
          }
          else
          {
            out.print(grammar.getLexerName() + "." + terminal.getName());
          }
          
          // Upper two bits: 0 = error, 0x4000 = shift, 0x8000 = reduce, 0xC000 = accept
          switch(action)
          {
            case 0:
              out.print(", ERROR");
              break;

            case 0x4000:
              out.print(", (short)(SHIFT | " + param + ")");
              break;

            case 0x8000:
              out.print(", (short)(REDUCE | " + param + ")");
              break;

            case 0xC000:
              out.print(", (short) ACCEPT");
              break;
          }

          ++pairs;
        }
      }

      out.println (" };");
      // Start a new init method after every 500 action tables
      if (index % 500 == 0)
      {
        // Each generated method holds at most 500 rows: 1200 tables give methods 0 to 2 and a
        // return of 3, and exactly 1000 also returns 3 with the last method left empty.
        out.println("    }\n");
        out.println(String.format("    private static void initActionTables%d()", functionIndex++));
        out.println("    {");
      }
    }

    out.println("    }\n");
    return functionIndex;
  }

  private void generateGotoMap(IGrammar grammar, PrintWriter out)
  {
    out.println("    private static short[][] gotoTable;\n");
    out.println("    private static void initGotoTable()");
    out.println("    {");
    out.println("        gotoTable = new short[][] {");

    Iterator<NonTerminal> iter = grammar.getNonTerminals().iterator();
    while (iter.hasNext())
    {
      LALRNonTerminal nt = (LALRNonTerminal)iter.next();
      // The augmented start symbol gets no goto row.
      if (nt.getName().equals("<start>"))
        continue;

      Map<Integer, Integer> gotoTable = nt.getGotoMap();
      int pairs = 0;

      Collection<Integer> values = gotoTable.values();
      Integer mostFrequent = null;
      int count = 0;
      Map<Integer, Integer> frequencyMap = new LinkedHashMap<Integer, Integer>();
      // The count must strictly exceed the best so far, so on a tie the value that first reached
      // that count stays the default.
      for (Integer val : values)
      {
        Integer currentCount = frequencyMap.get(val);
        if (currentCount == null)
          currentCount = 1;
        else
          currentCount = currentCount.intValue() + 1;

        if (currentCount.intValue() > count)
        {
          count = currentCount.intValue();
          mostFrequent = val;
        }

        frequencyMap.put(val, currentCount);
      }

      // The most frequent target becomes the default entry (-1)
      out.print("            /* " + nt.getName() + " */  { ");
      // Example: gotos {3→7, 5→7, 9→2} yield the row 9, 2, -1, 7, because 7 is the default.
      for (Integer key : gotoTable.keySet())
      {
        Integer value = gotoTable.get(key);
        if (!value.equals(mostFrequent))
        {

          if (pairs > 0)
            out.print(", ");

          ++pairs;
          out.print(key + ", " + value);
        }
      }

      if (pairs > 0)
        out.print(", ");

      // Each row always ends with the -1 default. For a non-terminal with no gotos, mostFrequent
      // is null and -1 is emitted as the default target.
      out.print("-1, " + (mostFrequent == null ? -1 : mostFrequent.intValue()));
      out.println(" },");
    }

    out.println("        };\n    }\n");
  }

  private void generateReductionInfo(LALRGrammar grammar, PrintWriter out)
  {
    List<ReductionInfo> reductions = grammar.getReductionInfos();
    int index = 0;

    out.println("    private static short[] reductionTable;\n");
    out.println("    private static void initReductionTable()");
    out.println("    {");
    out.println("        reductionTable = new short[] {");

    for (ReductionInfo info : reductions)
    {
      out.print("        /* " + index + " */ ");
      ++index;

      String nodeName = info.getNodeName();
      // A node class name containing '(' emits -1, which the runtime treats as a list reduction
      // rather than a node.
      if (nodeName.indexOf('(') == -1)
      {
        if (info.isDeletable())
        {
          // The short cast turns this into a negative value; the runtime tests it with & 0x8000
          // and recovers the index with & 0x7FFF.
          out.print("(short)(" + info.getNodeIndex() + " | DELETABLE) /* " + nodeName + " */, ");
        }
        else
        {
          out.print(info.getNodeIndex() + " /* " + nodeName + " */, ");
        }
          
      }
      else
      {
        out.print("-1 /* " + nodeName + " */, ");
      }

      // The three values are written in the order the runtime reads at 3 * reduction index: node
      // id, non-terminal serial, length.
      out.print(info.getGotoIndex() + " /* " + info.getRuleName() + " */, ");
      out.println (info.getLength() + ",");
    }

    out.println("        };\n    }\n");
  }  
}
