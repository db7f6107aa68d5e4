/*
 * Holds the parts of a grammar that any parsing method shares, as the analyzer fills them in, then
 * numbers them and writes the visitor and the nodes array. Names and the package arrive through
 * setters, terminals live in the automaton Factory, and nonterminals and node classes are kept in
 * definition and insertion order. validate runs after all definitions: it numbers the grammar's
 * own terminals and gives every nonterminal and node class its serial and node index, which
 * generateNodesArray and the visitor writer then read. Subclasses supply nonterminal lookup and
 * creation, the any symbol and the analyzer.
 */
package com.landavex.javapg.grammar;

import com.landavex.javapg.automaton.Factory;
import com.landavex.javapg.automaton.LexerGenerator;
import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.util.StringUtility;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of a grammar that do not depend on the parsing method: names, symbols, their numbering,
 * the nodes array and the visitor.
 * <p>
 * Numbering: precious terminals have the codes 2 .. P+1 and node index code-2; the nonterminals
 * are numbered in definition order (a helper right after the rule that created it), serial s having
 * goto row s and node index P+s; node classes follow.
 */
public abstract class Grammar implements IGrammar
{
    /**
     * Owns the terminals; markPrecious, markVariable and getNamedObject look names up here, so a
     * name the Factory does not know yet is taken for a nonterminal.
     */
    private Factory m_Factory = new Factory();
    private List<String> m_PackageComponents = new ArrayList<String>();
    private String m_LexerName;
    private String m_ParserName;
    private String m_VisitorName;
    /**
     * Set by generateVisitorInterface; when true, generateVisitor also writes an interface named
     * "I" plus the visitor name, and the visitor class implements it.
     */
    private boolean m_VisitorIf = false;
    private NonTerminal m_Start;
    /**
     * A nonterminal's place in this list becomes its serial in validate, and so its goto row and
     * node index.
     */
    private List<NonTerminal> m_NonTerminals = new ArrayList<NonTerminal>();
    /**
     * Insertion order fixes node indices, nodes array slots and visitor methods for node classes
     * in the order they were first named.
     */
    private Map<String, NodeClass> m_NodeClasses = new LinkedHashMap<String, NodeClass>();

    public abstract Analyzer getAnalyzer(String srcDir);

    public abstract GrammarSymbol getAnySymbol(Position pos);

    /**
     * Returns null for an unknown name; defineNonTerminal and getNamedObject rely on that to call
     * createNonTerminal.
     */
    public abstract NonTerminal findNonTerminal(String name);

    public abstract NonTerminal createNonTerminal(String name, Position pos);

    public abstract void printDebugInfo(PrintStream out);

    public void generateVisitorInterface()
    {
        m_VisitorIf = true;
    }

    public Factory getAutomatonFactory()
    {
        return m_Factory;
    }

    public List<String> getPackageComponents()
    {
        return m_PackageComponents;
    }

    public void setPackageComponents(List<String> components)
    {
        // Keeps the caller's list itself, not a copy.
        m_PackageComponents = components;
    }

    public String getLexerName()
    {
        return m_LexerName;
    }

    public void setLexerName(String name, Position pos)
    {
        m_LexerName = name;
    }

    /**
     * An external lexer is named with its package ("lexer a.b.L;"), the grammar's own by its class
     * name alone.
     */
    public boolean isExternalLexer()
    {
        // For example "a.b.L" is external and "L" is not; with no lexer name set the grammar
        // counts as having its own lexer.
        return m_LexerName != null && m_LexerName.indexOf('.') != -1;
    }

    public String getParserName()
    {
        return m_ParserName;
    }

    public void setParserName(String name, Position pos)
    {
        m_ParserName = name;
    }

    public String getVisitorName()
    {
        return m_VisitorName;
    }

    public void setVisitorName(String name, Position pos)
    {
        m_VisitorName = name;
    }

    public void markPrecious(String name, Position pos)
    {
        // The terminal must already be known to the Factory; otherwise an UndefinedSymbol error is
        // reported and nothing is marked.
        Terminal terminal = m_Factory.getTerminal(name);
        if (terminal == null)
            Messenger.error(pos, "UndefinedSymbol", name);
        else
            terminal.markPrecious();
    }

    public void markVariable(String name, Position pos)
    {
        Terminal terminal = m_Factory.getTerminal(name);
        if (terminal == null)
            Messenger.error(pos, "UndefinedSymbol", name);
        else
            terminal.markVariable();
    }

    public NonTerminal getStartSymbol()
    {
        return m_Start;
    }

    public void setStartSymbol(NonTerminal start)
    {
        m_Start = start;
        // start must not be null, since it is told right away that it is the start symbol.
        start.markAsStartSymbol();
    }

    public Terminal getEofTerminal()
    {
        return m_Factory.getEofTerminal();
    }

    public List<Terminal> getTerminals()
    {
        return m_Factory.getTerminals();
    }

    /**
     * The nonterminals in definition order.
     */
    public List<NonTerminal> getNonTerminals()
    {
        return m_NonTerminals;
    }

    /**
     * Returns the nonterminal of that name, created if it was not referenced before, and puts it in
     * the definition order.
     */
    public NonTerminal defineNonTerminal(String name, Position pos)
    {
        NonTerminal nt = findNonTerminal(name);
        if (nt == null)
            nt = createNonTerminal(name, pos);
        // The contains check keeps a nonterminal that is defined twice, such as a reused helper,
        // at its first place; a nonterminal only referenced through getNamedObject enters this
        // list once it is defined.
        if (!m_NonTerminals.contains(nt))
            m_NonTerminals.add(nt);
        return nt;
    }

    public NodeClass getOrCreateNodeClass(String name, Position pos)
    {
        // One NodeClass per name; later uses share the first one and its position.
        NodeClass cls = m_NodeClasses.get(name);
        if (cls == null)
        {
            cls = new NodeClass(name, pos);
            m_NodeClasses.put(name, cls);
        }
        return cls;
    }

    /**
     * A name in a rule is a terminal if the lexer knows it, else a nonterminal.
     */
    public GrammarSymbol getNamedObject(String name, Position pos)
    {
        // A terminal wins over a nonterminal of the same name; a nonterminal created below is not
        // added to the definition order.
        Terminal terminal = m_Factory.getTerminal(name);
        if (terminal != null)
            return terminal;
        NonTerminal nt = findNonTerminal(name);
        if (nt == null)
            nt = createNonTerminal(name, pos);
        return nt;
    }

    /**
     * The terminals that get a leaf, by code.
     */
    public List<Terminal> getPreciousTerminals()
    {
        List<Terminal> result = new ArrayList<Terminal>();
        for (Terminal terminal : getTerminals())
        {
            // Serials 0 and 1 never get a leaf; only codes from 2 up count.
            if (terminal.getSerial() > 1 && terminal.isPrecious())
                result.add(terminal);
        }
        // Sorting by code lines the T_ nodes up with node index code-2.
        Collections.sort(result, Comparator.comparingInt(Terminal::getSerial));
        return result;
    }

    /**
     * The symbols that have a node class of their own, in nodes array order: the nonterminals that
     * are neither helpers nor tied to a node class, then the node classes.
     */
    public List<GrammarSymbol> getNodeSymbols()
    {
        List<GrammarSymbol> result = new ArrayList<GrammarSymbol>();
        for (NonTerminal nt : m_NonTerminals)
        {
            if (hasOwnNode(nt))
                result.add(nt);
        }
        result.addAll(m_NodeClasses.values());
        return result;
    }

    private static boolean hasOwnNode(NonTerminal nt)
    {
        // Helper names contain a parenthesis, e.g. "(DOT IDENT)*", and a rule tied to a node class
        // has that class as its node class, so both fail here and get no node class of their own.
        return nt.getSerial() >= 0 && nt.getName().indexOf('(') == -1 && nt.getNodeClass() == nt;
    }

    /**
     * The node name of a rule or node class: its name with a capital first letter.
     */
    public static String getNodeName(GrammarSymbol symbol)
    {
        String name = symbol.getName();
        // For example "expr" gives "Expr"; an empty name throws StringIndexOutOfBoundsException.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Numbers the terminals (unless an external lexer numbered them) and gives every symbol its
     * serial and node index.
     */
    public void validate()
    {
        // An external lexer has numbered the terminals already.
        if (!isExternalLexer())
            m_Factory.numberTerminals();

        // Example: precious codes 2 and 3 get ids 0 and 1, leaving index at 2; nonterminals A,
        // "(X)*" and B then get serials 0, 1, 2 and ids 2, 3, 4, and the first node class gets id
        // 5.
        int index = 0;
        for (Terminal terminal : getPreciousTerminals())
        {
            terminal.setId(terminal.getSerial() - 2);
            ++index;
        }
        int serial = 0;
        for (NonTerminal nt : m_NonTerminals)
        {
            nt.setSerial(serial++);
            // Helpers and rules tied to a node class take an id too, so every nonterminal keeps id
            // P+serial.
            nt.setId(index++);
        }
        for (NodeClass cls : m_NodeClasses.values())
        {
            cls.setId(index++);
        }
    }

    public void generateNodesArray(PrintWriter out)
    {
        out.println("    private static Node[] nodes;");
        out.println();
        out.println("    private static void initNodes()");
        out.println("    {");
        out.println("        nodes = new Node[] {");
        // Slots follow node indices: leaves first, then one slot per nonterminal, then node
        // classes.
        for (Terminal terminal : getPreciousTerminals())
        {
            out.println("            new T_" + terminal.getName() + "(),");
        }
        for (NonTerminal nt : m_NonTerminals)
        {
            if (nt.getSerial() < 0)
                continue;
            if (hasOwnNode(nt))
                out.println("            new NT_" + getNodeName(nt) + "(),");
            else
                out.println("            null, /* " + nt.getName() + " */");
        }
        for (NodeClass cls : m_NodeClasses.values())
        {
            out.println("            new NT_" + getNodeName(cls) + "(),");
        }
        out.println("        };");
        out.println("    }");
        out.println();
    }

    /**
     * Writes the lexer, unless the grammar names an external one, and the visitor.
     */
    public boolean generateCode(FileManager mgr)
    {
        boolean result = true;
        // The visitor is written only if the lexer was written without failure.
        if (!isExternalLexer())
            result = generateLexer(mgr);
        if (result)
            result = generateVisitor(mgr);
        return result;
    }

    /**
     * Writes the grammar's own lexer.
     */
    protected boolean generateLexer(FileManager mgr)
    {
        return new LexerGenerator().generateCode(mgr, this);
    }

    private boolean generateVisitor(FileManager mgr)
    {
        String packageName = StringUtility.concat(m_PackageComponents, '.');
        String interfaceName = "I" + m_VisitorName;
        // The interface has the same visit methods as the class, without bodies.
        if (m_VisitorIf)
        {
            PrintWriter out = mgr.createJavaModule(interfaceName);
            if (out == null)
                return false;
            writeVisitorComment(out, packageName);
            out.println("public interface " + interfaceName);
            out.println("{");
            for (Terminal terminal : getPreciousTerminals())
            {
                out.println("   void visit" + terminal.getName() + "(");
                out.println("      com.landavex.javapg.runtime.tree.Leaf token);");
                out.println();
            }
            for (GrammarSymbol symbol : getNodeSymbols())
            {
                out.println("   void visit" + getNodeName(symbol) + "(");
                out.println("      com.landavex.javapg.runtime.tree.InnerNode parent);");
                out.println();
            }
            out.println("}");
            out.close();
        }

        PrintWriter out = mgr.createJavaModule(m_VisitorName);
        if (out == null)
            return false;
        writeVisitorComment(out, packageName);
        out.println("public class " + m_VisitorName + " extends com.landavex.javapg.runtime.tree.Visitor"
                        + (m_VisitorIf ? " implements " + interfaceName : ""));
        out.println("{");
        out.println("   /* ------------------ token visitor methods ---------------------------------*/");
        out.println();
        for (Terminal terminal : getPreciousTerminals())
        {
            // The constant holds the terminal's code, not its node index.
            out.println("   public static final int " + terminal.getName() + " = " + terminal.getSerial() + ";");
            out.println("   public void visit" + terminal.getName() + "(");
            out.println("      com.landavex.javapg.runtime.tree.Leaf token)");
            out.println("   {}");
        }
        out.println();
        out.println("   /* ------------------ non-terminal visitor methods -----------------------------*/");
        out.println();
        for (GrammarSymbol symbol : getNodeSymbols())
        {
            out.println("   public void visit" + getNodeName(symbol) + "(");
            out.println("      com.landavex.javapg.runtime.tree.InnerNode parent)");
            out.println("   {");
            // The default inner-node visit walks the children, so a subclass overrides only the
            // methods it needs; leaf visits do nothing.
            out.println("      parent.visitChildren(this);");
            out.println("   }");
            out.println("   ");
        }
        out.println("}");
        out.close();
        return true;
    }

    private void writeVisitorComment(PrintWriter out, String packageName)
    {
        out.println("/**");
        out.println(" * Visitor for the leaves and inner nodes of the parse tree.");
        out.println(" *");
        out.println(" * <br>Generated for the following parser:");
        out.println(" * <ul>");
        out.println(" * <li>parser name: " + m_ParserName);
        out.println(" * <li>package: " + packageName);
        out.println(" * </ul>");
        out.println(" *");
        out.println(" */");
    }
}
