/*
 * Writes the Java source of the generated parser class. It emits imports, the node array, the
 * action tables, the state-to-table mapping, the goto table and the reduction table, each filled
 * by its own static init method. A static block then calls those methods, and two constructors
 * pass the tables to AbstractLALRParser. The casts require the grammar to be an LALRGrammar. Node
 * classes are generated only after the parser file has been written and closed.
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
    @Override
    public boolean generateCode(FileManager mgr, IGrammar grammar)
    {
        PrintWriter out = mgr.createJavaModule(grammar.getParserName());
        // When the module cannot be created, nothing is written and no node classes are generated.
        if (out == null) return false;
                
        generateParserClass(grammar, out);
        out.close();
        return NodeClassGenerator.generateNodeClasses(mgr, grammar);
    }
    
    private void generateParserClass(IGrammar grammar, PrintWriter out)
    {
        String packageName = StringUtility.concat(grammar.getPackageComponents(), '.');
        
        out.println("import " + packageName + ".node.*;\n");
        out.println("import com.landavex.javapg.runtime.messaging.MessageReporter;");
        out.println("import com.landavex.javapg.runtime.lalr.*;\n");
        out.println("import com.landavex.javapg.runtime.lexer.base.ILexer;\n");
        out.println("import com.landavex.javapg.runtime.tree.Node;\n");
        out.println("public class " + grammar.getParserName() + " extends AbstractLALRParser");
        out.println("{");
        grammar.generateNodesArray(out);
        // The number of initActionTables methods written is returned so that the static block can
        // call each one.
        int noOfActionInitFunctions = generateActionTables((LALRGrammar)grammar, out);
        generateStates((LALRGrammar)grammar, out);
        generateGotoMap(grammar, out);
        generateReductionInfo((LALRGrammar)grammar, out);
        
        // Order in the static block matters: stateActions rows refer to actionTables entries, so
        // every initActionTables method must run before initStateActions.
        out.println();
        out.println("    static");
        out.println("    {");
        out.println("        initNodes();");
        for (int i = 0; i < noOfActionInitFunctions; i++)
             out.println(String.format("        initActionTables%d();", i));
        out.println("        initStateActions();");
        out.println("        initGotoTable();");
        out.println("        initReductionTable();");
        out.println("    }");
        out.println();
        // The one-argument constructor uses the lexer class named by the grammar; the other takes
        // the lexer class from the caller.
        out.println("    public " + grammar.getParserName() + "(MessageReporter rep, Class<? extends ILexer> lexerClass)\n" + 
                    "    {\n" + 
                    "        super(lexerClass, rep, nodes, stateActions, gotoTable, reductionTable);\n" + 
                    "    }\n" + 
                    "    \n" + 
                    "    public " + grammar.getParserName() + "(MessageReporter rep)\n" + 
                    "    {\n" + 
                    "        super(" + grammar.getLexerName() + ".class, rep, nodes, stateActions, gotoTable, reductionTable);        \n" + 
                    "    }");
        out.println("}");
    }
    
    private void generateStates(LALRGrammar grammar, PrintWriter out)
    {
        // The state at list position i becomes stateActions[i]; states with the same action table
        // index share one array.
        List<DeterministicState> states = grammar.getStates();
        int index = 0;
        out.println("    private static short[][] stateActions;");
        out.println();
        out.println("    private static void initStateActions()");
        out.println("    {");
        out.println("        stateActions = new short[][] {");
        for (DeterministicState state: states)
        {
            out.println("            /* " + index + " */ actionTables[" + state.getActionTableIndex() + "],");
            index++;
        }
        
        out.println("        };");
        out.println("    }\n");
    }
 
    
    /**
     * Each table becomes a flat row of pairs: a lexer terminal constant, or -1 for ANY, followed
     * by the encoded action. Returns the count of init methods written.
     */
    private int generateActionTables(LALRGrammar grammar, PrintWriter out)
    {
        List<ActionTable> actionTables = grammar.getActionTables();
        int index = 0;
        
        out.println("    private static short[][] actionTables;\n");
        out.println("    private static void initActionTables0()");
        out.println("    {");
        
        out.println(String.format("        actionTables = new short[%d][];", actionTables.size()));

        // Counts the init methods opened so far; initActionTables0 is already open, so it starts
        // at 1.
        int functionIndex = 1;
        for (ActionTable actionTable: actionTables)
        {
            out.print(String.format("        actionTables[%d] = new short[] { ", index));
            index++;
            Iterator<GrammarSymbol> keys = actionTable.iterator();
            int pairs = 0;
            while (keys.hasNext())
            {
                Terminal t = (Terminal)keys.next();
                List<Integer> encodedActions = actionTable.getActionsFor(t);
                for (Integer intVal : encodedActions)
                {
                    // upper two bits hold the action kind, the rest its parameter
                    short encodedAction = intVal.shortValue();
                    // Example: 0x4005 gives action 0x4000 and param 5, printed as (short)(SHIFT |
                    // 5). A value like 0x8003 becomes negative as a short, but the masks keep only
                    // the low 16 bits, so it still decodes as REDUCE 3.
                    int action = encodedAction & 0xC000;
                    int param = encodedAction & 0x3FFF;
                    // The separator is written for every action, so a terminal with several
                    // actions yields one terminal/action pair per action.
                    if (pairs > 0) out.print(", ");
                    if (t == ActionTable.ANY)
                        out.print(-1);
                    else
                        out.print(grammar.getLexerName() + "." + t.getName());
                    
                    switch (action)
                    {
                    case 0x0000:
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
                    pairs++;
                }
            }
            out.println(" };");

            // split initialization into several methods to keep each one small
            if (index % 500 == 0)
            {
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
        // Writes one row per nonterminal, in getNonTerminals order, except the meta start symbol.
        Iterator<NonTerminal> iter = grammar.getNonTerminals().iterator();
        while (iter.hasNext())
        {
            LALRNonTerminal nt = (LALRNonTerminal)iter.next();
            if (nt.getName().equals("<start>")) continue;  // skip the meta start symbol
            Map<Integer, Integer> gotoTable = nt.getGotoMap();
            int pairs = 0;

            // detect most frequent target state
            Collection<Integer> values = gotoTable.values();
            
            Integer mostFrequent = null;
            int count = 0;
            // Counts how often each target state occurs. A later value replaces the current leader
            // only by exceeding its count, so on a tie the value that reached the count first
            // wins.
            Map<Integer, Integer> frequencyMap = new LinkedHashMap<Integer, Integer>();
            for (Integer val : values)
            {
                Integer currentCount = frequencyMap.get(val);
                if (currentCount == null)
                    currentCount = new Integer(1);
                else currentCount = new Integer(currentCount.intValue() + 1);
                
                if (currentCount.intValue() > count)
                {
                    count = currentCount;
                    mostFrequent = val;
                }
                
                frequencyMap.put(val, currentCount);
            }
            
            out.print("            /* " + nt.getName() + " */  { ");
            
            for (Integer key: gotoTable.keySet())
            {
                Integer value = gotoTable.get(key);
                // Entries pointing to the most frequent target are left out and covered by the
                // default written after the -1 marker. Example: {2→7, 5→7, 9→4} produces the row
                // 9, 4, -1, 7.
                if (!value.equals(mostFrequent))
                {
                    if (pairs > 0) out.print(", ");
                    pairs++;
                    out.print(key + ", " + value);
                }
            }

            if (pairs > 0) out.print(", ");
            // With an empty goto map this writes -1 as the default.
            out.print("-1, " + (mostFrequent == null ? -1 : mostFrequent.intValue())); // write default after end of list marker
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
        for (ReductionInfo info: reductions)
        {
            out.print("        /* " + index + " */ ");
            index++;
            String nodeName = info.getNodeName();
            // A node name containing '(' gets -1 instead of a node index.
            if (nodeName.indexOf('(') == -1)
            {
                if (info.isDeletable())
                    out.print("(short)(" + info.getNodeIndex() + " | DELETABLE) /* " + nodeName + " */, ");
                else
                  out.print(info.getNodeIndex() + " /* " + nodeName + " */, ");
            }
            else // cannot be mapped
                out.print("-1 /* " + nodeName + " */, ");
            // Each reduction is written as a triple: the node index (optionally marked DELETABLE),
            // the goto index, and the rule length.
            out.print(info.getGotoIndex() + " /* " + info.getRuleName() + " */, ");
            out.println(info.getLength() + ",");
        }
        out.println("        };\n    }\n");   
    }
}
