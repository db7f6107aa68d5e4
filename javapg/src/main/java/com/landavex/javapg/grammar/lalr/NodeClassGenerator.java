/*
 * Writes one Java class per node: a leaf class for each precious terminal, then an inner-node
 * class for each symbol from getNodeSymbols, so the classes match the nodes array and visitor that
 * Grammar writes. Each class names its symbol, builds with an optional parent and passes itself to
 * the matching visit method of the grammar's visitor class.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.grammar.Grammar;
import com.landavex.javapg.grammar.IGrammar;
import com.landavex.javapg.util.StringUtility;

import java.io.PrintWriter;

/**
 * Writes the node classes of a grammar into its "node" subpackage: T_NAME, a leaf, for each
 * precious terminal and NT_Name, an inner node, for each rule or node class with a node of its own.
 * Each one dispatches to its visit method of the grammar's visitor.
 */
class NodeClassGenerator
{
    static boolean generateNodeClasses(FileManager mgr, IGrammar grammar)
    {
        for (Terminal terminal : grammar.getPreciousTerminals())
        {
            // Leaf classes and their visit methods use the terminal's name unchanged, as the
            // visitor does.
            if (!generate(mgr, grammar, "T_" + terminal.getName(), terminal.getName(), "token", "Leaf", terminal.getName()))
                return false;
        }
        for (GrammarSymbol symbol : grammar.getNodeSymbols())
        {
            String nodeName = Grammar.getNodeName(symbol);
            // The class comment shows the raw symbol name, while class and visit method use the
            // capitalized node name.
            if (!generate(mgr, grammar, "NT_" + nodeName, symbol.getName(), "non terminal", "InnerNode", nodeName))
                return false;
        }
        return true;
    }

    private static boolean generate(FileManager mgr, IGrammar grammar, String className, String symbolName,
                    String kind, String baseClass, String nodeName)
    {
        // A null writer means the file could not be created; generation stops at the first
        // failure, leaving files written so far.
        PrintWriter out = mgr.createJavaModule("node", className);
        if (out == null)
            return false;
        String packageName = StringUtility.concat(grammar.getPackageComponents(), '.');
        out.println("import com.landavex.javapg.runtime.tree.InnerNode;");
        out.println();
        out.println("/**");
        out.println(" * '" + symbolName + "' " + kind + " node");
        out.println(" *");
        out.println(" * <br>Generated for the following parser:");
        out.println(" * <ul>");
        out.println(" * <li>parser name: " + grammar.getParserName());
        out.println(" * <li>package: " + packageName);
        out.println(" * </ul>");
        out.println(" */");
        out.println("public class " + className + " extends com.landavex.javapg.runtime.tree." + baseClass);
        out.println("{");
        out.println("   public " + className + "()");
        out.println("   {");
        out.println("      this(null);");
        out.println("   }");
        out.println();
        out.println("   public " + className + "(");
        out.println("      InnerNode parent)");
        out.println("   {");
        out.println("      super(parent);");
        out.println("   }");
        out.println();
        out.println("   public void accept(");
        out.println("      com.landavex.javapg.runtime.tree.Visitor visitor)");
        out.println("   {");
        // The cast and method name must match the visitor class Grammar writes in the same
        // package, or the generated classes will not compile.
        out.println("      ((" + packageName + "." + grammar.getVisitorName() + ") visitor).visit" + nodeName + "(this);");
        out.println("   }");
        out.println();
        out.println("   public String getNodeName()");
        out.println("   {");
        out.println("      return \"" + nodeName + "\";");
        out.println("   }");
        out.println("}");
        out.close();
        // PrintWriter swallows write errors, so checkError is what turns a failed write into a
        // false result.
        return !out.checkError();
    }
}
