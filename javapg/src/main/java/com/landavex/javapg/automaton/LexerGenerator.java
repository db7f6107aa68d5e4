/*
 * generateCode builds a Dfa from the factory's patterns and refuses tables whose states or classes
 * exceed a byte. It then writes the class through generateLexerClass. Terminals are sorted by
 * serial, so the constants and the literals array follow code order, and the isVariable and
 * isPrecious range tests are correct only for the variable-then-precious numbering of
 * Factory.numberTerminals. The helper methods produce item strings, and printArray wraps and
 * writes them as Java array initializers.
 */
package com.landavex.javapg.automaton;

import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.grammar.ICodeGenerator;
import com.landavex.javapg.grammar.IGrammar;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Emits the Java source of a lexer class from the token patterns of a grammar: a DFALexer
 * subclass with the token constants, the character class map, one transition row per state,
 * the keyword arrays and the printable token names. The constants are written in the form
 * Analyzer.importTerminals reads, so the class can also serve as an external lexer.
 */
public class LexerGenerator implements ICodeGenerator
{
    // Characters below this bound are looked up in basicMap, the others in rangeList
    private static final int BASIC_MAP_SIZE = 128;

    public boolean generateCode(FileManager mgr, IGrammar grammar)
    {
        Factory factory = grammar.getAutomatonFactory();
        Dfa dfa = new Dfa(factory.getPatterns(), factory.getSetManager());
        // ByteState holds its targets and the class map holds its classes as bytes
        if (dfa.getStateCount() > Byte.MAX_VALUE || dfa.getClassCount() > Byte.MAX_VALUE)
        {
            // No grammar position belongs to this error, so null is passed.
            Messenger.error(null, "LexerTooLarge", dfa.getStateCount(), dfa.getClassCount());
            return false;
        }
        PrintWriter out = mgr.createJavaModule(grammar.getLexerName());
        // A null writer ends generation as a failure with nothing written.
        if (out == null)
            return false;
        generateLexerClass(grammar.getLexerName(), factory, dfa, out);
        out.close();
        return true;
    }

    private void generateLexerClass(String name, Factory factory, Dfa dfa, PrintWriter out)
    {
        List<Terminal> terminals = new ArrayList<Terminal>(factory.getTerminals());
        // EOF and error have serials 0 and 1, and the skip terminal has -1, so the checks on
        // serial < 2 below leave all three out of constants and names.
        terminals.sort((a, b) -> a.getSerial() - b.getSerial());
        out.println("import com.landavex.javapg.runtime.lexer.ByteState;");
        out.println("import com.landavex.javapg.runtime.lexer.DFALexer;");
        out.println("import com.landavex.javapg.runtime.lexer.Keyword;");
        out.println("import com.landavex.javapg.runtime.lexer.KeywordToken;");
        out.println("import com.landavex.javapg.runtime.lexer.State;");
        out.println("import com.landavex.javapg.runtime.lexer.Token;");
        out.println();
        out.println("public class " + name + " extends DFALexer");
        out.println("{");
        // Starting at 1 means a grammar with no such terminals gets token >= 2 && token <= 1,
        // which is false for every code.
        int lastVariable = 1, lastPrecious = 1;
        for (Terminal t : terminals)
        {
            if (t.getSerial() < 2) continue;
            String flag = "";
            if (t.isVariable())
            {
                flag = " // VARIABLE";
                // Ends as the highest variable serial, which bounds a contiguous range because
                // variable terminals are numbered first.
                lastVariable = t.getSerial();
            }
            else if (t.isPrecious())
            {
                flag = " // PRECIOUS";
            }
            // Checked apart from the flag, so lastPrecious also moves for a variable terminal that
            // is precious.
            if (t.isPrecious()) lastPrecious = t.getSerial();
            out.println("    public static final int " + t.getName() + " = " + t.getSerial() + ";" + flag);
        }
        out.println();
        out.println("    public " + name + "()");
        out.println("    {");
        // Start state 0 is the Dfa's normal start, and the second start is its beginning-of-line
        // state.
        out.println("        super(states, 0, " + dfa.getBolStart() + ", basicMap, rangeList, literals);");
        out.println("    }");
        out.println();
        out.println("    @Override");
        out.println("    public boolean isVariable(int token)");
        out.println("    {");
        out.println("        return token >= 2 && token <= " + lastVariable + ";");
        out.println("    }");
        out.println();
        out.println("    @Override");
        out.println("    public boolean isPrecious(int token)");
        out.println("    {");
        out.println("        return token >= 2 && token <= " + lastPrecious + ";");
        out.println("    }");
        out.println();

        List<String> items = new ArrayList<String>();
        // One class entry for each character 0 to 127.
        for (int c = 0; c < BASIC_MAP_SIZE; c++) items.add(Integer.toString(dfa.classOf(c)));
        printArray(out, "private static final byte[] basicMap", items);
        items.clear();
        for (int[] r : dfa.getRanges())
        {
            // Ranges wholly below 128 are already in basicMap, and a range that straddles the
            // bound is cut; 100..200 in class 3 becomes 128, 200, 3.
            if (r[1] < BASIC_MAP_SIZE) continue;
            items.add(Math.max(r[0], BASIC_MAP_SIZE) + ", " + r[1] + ", " + r[2]);
        }
        printArray(out, "private static final char[] rangeList", items);

        for (int s = 0; s < dfa.getStateCount(); s++)
        {
            // States without transitions get no array, and their ByteState receives null below.
            if (!dfa.hasTransitions(s)) continue;
            items.clear();
            for (int c = 0; c < dfa.getClassCount(); c++) items.add(Integer.toString(dfa.getTarget(s, c)));
            printArray(out, "private static final byte[] transitions" + s, items);
        }

        for (Terminal t : terminals)
        {
            if (t.getKeywords().isEmpty()) continue;
            List<Terminal> keywords = new ArrayList<Terminal>(t.getKeywords());
            // Keywords are written in ascending order of their literal text.
            keywords.sort((a, b) -> a.getLiteral().compareTo(b.getLiteral()));
            items.clear();
            for (Terminal kw : keywords)
            {
                items.add("new Keyword(" + stringLiteral(kw.getLiteral()) + ", " + getCode(kw) + ")");
            }
            printArray(out, "public static final Keyword[] kw_" + t.getName(), items);
        }

        items.clear();
        for (int s = 0; s < dfa.getStateCount(); s++)
        {
            String row = dfa.hasTransitions(s) ? "transitions" + s : "null";
            items.add("/* " + s + " */ new ByteState(" + row + ", " + getToken(dfa.getTerminal(s)) + ")");
        }
        printArray(out, "private static final State[] states", items);

        items.clear();
        // Fixed names for codes 0 and 1 come first, so an entry's index equals its code when
        // serials run on from 2 without gaps.
        items.add(stringLiteral("'<eof>'"));
        items.add(stringLiteral("'<error>'"));
        for (Terminal t : terminals)
        {
            if (t.getSerial() < 2) continue;
            String literal = t.getLiteral();
            // A terminal with a literal shows it quoted, such as "','"; otherwise its name is
            // used.
            items.add(stringLiteral(literal == null ? t.getName() : "'" + literal + "'"));
        }
        printArray(out, "private static final String[] literals", items);
        out.println("}");
    }

    private static String getToken(Terminal t)
    {
        // A non-accepting state gets a null token.
        if (t == null) return "null";
        if (!t.getKeywords().isEmpty())
        {
            return "new KeywordToken(" + t.getName() + ", kw_" + t.getName() + ", " + t.isInsensitive() + ")";
        }
        // No constant is emitted for serials below 2, so these are written as numbers, including
        // the skip terminal's -1.
        if (t.getSerial() < 2) return "new Token(" + t.getSerial() + ")";
        return "new Token(" + getCode(t) + ")";
    }

    /**
     * The token code of a terminal; a weak keyword carries the code of its group as alternate.
     */
    private static String getCode(Terminal t)
    {
        // The group's code is packed above bit 12; keyword code 5 in group 2 evaluates to 5 | 8192
        // = 8197.
        if (t.isWeak()) return t.getName() + " | (" + t.getGroup().getName() + " << 12)";
        return t.getName();
    }

    private static void printArray(PrintWriter out, String declaration, List<String> items)
    {
        out.print("    " + declaration + " = {");
        int width = 0;
        for (int i = 0; i < items.size(); i++)
        {
            String item = items.get(i) + (i + 1 < items.size() ? "," : "");
            // Starts a new line when the item would take the line past 90 characters; width counts
            // each item plus one separating space.
            if (width > 0 && width + item.length() > 90)
            {
                out.print("\n        ");
                width = 0;
            }
            else if (width > 0)
            {
                out.print(' ');
            }
            out.print(item);
            width += item.length() + 1;
        }
        out.println("};");
        out.println();
    }

    private static String stringLiteral(String s)
    {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < ' ') sb.append(String.format("\\%03o", (int) c));
            else if (c > '~') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
