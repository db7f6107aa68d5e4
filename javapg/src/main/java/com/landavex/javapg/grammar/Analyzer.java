/*
 * Tree visitor that turns a parsed grammar file into lexer and parser definitions. Most visit
 * methods visit the children first and then combine what those children stored. Automata,
 * character sets and characters therefore flow bottom-up through node attributes named "value",
 * "terminal", "mod" and "bol". Several methods write to the parent node instead of their own, so
 * the order of sibling visits matters. Results are registered with the grammar and with the
 * automaton factory taken from it in the constructor.
 */
package com.landavex.javapg.grammar;

import com.landavex.javapg.automaton.Automaton;
import com.landavex.javapg.automaton.Factory;
import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.Constants;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.generated.PGenVisitor;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Leaf;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.javapg.util.intset.CharacterSet;
import com.landavex.javapg.util.intset.IntegerSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Visitor class to extract some static information from the syntax tree.
 */
public class Analyzer extends PGenVisitor implements Constants
{
    protected IGrammar grammar;
    /**
     * Obtained once from the grammar; every automaton, terminal and named character set is created
     * or registered through it.
     */
    private Factory factory;
    private String srcDir;

    public Analyzer(final String srcDir, final IGrammar grammar)
    {
        this.srcDir = srcDir;
        this.grammar = grammar;
        factory = grammar.getAutomatonFactory();
    }

    /**
     * Reads the Java source of an external lexer and registers each constant it declares as a
     * terminal with that serial number. A line must start with four spaces and "public static
     * final int " (28 characters in all) and have the form "name = number;" with single spaces
     * around the equals sign. For example, "    public static final int IDENT = 5;" gives name
     * "IDENT" and serial 5. A trailing "// PRECIOUS" takes precedence over "// VARIABLE".
     */
    private void importTerminals()
    {
        // The lexer name must already carry its package, since its dots become directory
        // separators under srcDir.
        String fileName = grammar.getLexerName().replace('.', '/') + ".java";
        File filePath = new File(srcDir, fileName);
        try
        {
            LineNumberReader reader = new LineNumberReader(new FileReader(filePath));
            String line;

            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("    public static final int "))
                {
                    int equalsPos = line.lastIndexOf('=');
                    int semicPos = line.lastIndexOf(';');
                    assert equalsPos != -1;
                    assert semicPos != -1;

                    String terminalName = line.substring(28, equalsPos - 1);
                    String index = line.substring(equalsPos + 2, semicPos);
                    Terminal terminal = factory.getOrCreate(terminalName, null);
                    if (line.lastIndexOf("// PRECIOUS") != -1)
                    {
                        terminal.markPrecious();
                    }
                    else if (line.lastIndexOf("// VARIABLE") != -1)
                    {
                        terminal.markVariable();
                    }
                    terminal.setSerial(Integer.parseInt(index));
                    factory.defineTerminal(terminal);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            Messenger.error(null, "FileNotFound", filePath.toString());
        }
        catch (IOException e)
        {
            Messenger.error(null, "ReadError", filePath.toString() + ": " + e.getMessage());
        }
    }

    private String decode(final String inp, final Position pos)
    {
        int len = inp.length();
        // The capacity excludes the two quote characters.
        StringBuffer result = new StringBuffer(len - 2);

        for (int i = 1; i < len - 1; ++i)
        {
            char c = inp.charAt(i);
            if (c == '\\')
            {
                c = inp.charAt(++i);

                switch (c)
                {
                  case '"':
                    result.append('"');
                    continue;
                  case '\'':
                    result.append('\'');
                    continue;
                  case 'b':
                    result.append('\b');
                    continue;
                  case 'f':
                    result.append('\f');
                    continue;
                  case 'n':
                    result.append('\n');
                    continue;
                  case 'r':
                    result.append('\r');
                    continue;
                  case 't':
                    result.append('\t');
                    continue;
                  case '\\':
                    result.append('\\');
                    continue;
                  case 'u':
                    if (i + 4 < len - 1)
                    {
                        String codeStr = inp.substring(i + 1, i + 5);
                        try
                        {
                            int codeValue = Integer.parseInt(codeStr, 16);
                            result.append((char) codeValue);
                            i += 4;
                            continue;
                        }
                        catch (NumberFormatException e)
                        {
                            // handled below
                        }
                    }
                    break;
                }
                // Do not stop at error, report it and keep the escaped character
                Messenger.error(pos, "IllegalEscape", "\\" + c);
                result.append(c);
            }
            else
            {
                result.append(c);
            }
        }

        return result.toString();
    }

    /**
     * Stores "bol" on the parent node. visitPattern reads that attribute on its own node and then
     * calls setAtBol on its automaton.
     */
    @Override
    public void visitATBOL(Leaf leaf)
    {
        // Assume that automaton in leaf sibling requires BOL context
        getParentNode().setAttribute("bol", Boolean.TRUE);
    }

    @Override
    public void visitCHAR(Leaf leaf)
    {
        String lex = decode(leaf.getLexeme(), leaf.getPosition());
        // '?' is stored when the literal is not exactly one character, so later casts to Character
        // still find a value after the error.
        char val = '?';
        if (lex.length() != 1)
        {
            Messenger.error(leaf.getPosition(), "BadCharLiteral", leaf.getLexeme());
        }
        else
        {
            val = lex.charAt(0);
        }
        leaf.setAttribute("value", val);
    }

    @Override
    public void visitSTRING(Leaf leaf)
    {
        String val = decode(leaf.getLexeme(), leaf.getPosition());
        leaf.setAttribute("value", val);
    }

    @Override
    public void visitBasic(InnerNode inner)
    {
        // Children go first so that CHAR and STRING leaves already carry their decoded "value".
        inner.visitChildren(this);
        Node child = inner.getChildAt(0);
        Object value = null;
        // IDENT, PREDEF, CHAR, STRING and AT are handled here; any other positive type stores a null
        // value.
        if (child.getType() > 0)
        {
            if (child.getType() == IDENT)
            {
                value = factory.createAutomaton(child.getLexeme(), child.getPosition());
            }
            else if (child.getType() == PREDEF)
            {
                // Predefined sets are initialized before the name is looked up.
                factory.initPredefinedCharSets();
                value = factory.createAutomaton(child.getLexeme(), child.getPosition());
            }
            else if (child.getType() == CHAR)
            {
                Character c1 = (Character) child.getAttribute("value");
                // Two children give a character range from the first value to the second.
                if (inner.size() == 2)
                {
                    Character c2 = (Character) inner.getChildAt(1).getAttribute("value");
                    value = factory.createAutomaton(c1.charValue(), c2.charValue());
                }
                else
                {
                    value = factory.createAutomaton(c1.charValue());
                }
            }
            else if (child.getType() == STRING)
            {
                value = factory.createAutomaton((String) child.getAttribute("value"));
            }
            else if (child.getType() == AT)
            {
                value = factory.createAutomaton();
            }
            inner.setAttribute("value", value);
        }
        else
        {
            // A parenthesized pattern has already set the value on this node
            assert inner.getAttribute("value") != null;
        }
    }

    /**
     * Builds an alternation. One child passes its automaton through unchanged, while several
     * children are combined by the factory into one automaton built from the list. The result is
     * stored on the parent node, which is how a parenthesized pattern supplies the value that
     * visitBasic asserts.
     */
    @Override
    public void visitBasicPattern(InnerNode inner)
    {
        inner.visitChildren(this);
        Object value;
        if (inner.size() == 1)
        {
            value = inner.getChildAt(0).getAttribute("value");
            assert value != null;
        }
        else
        {
            List<Automaton> alternatives = new ArrayList<Automaton>();
            Iterator<Node> iter = inner.iterator();
            while (iter.hasNext())
            {
                Node node = iter.next();
                Automaton alternative = (Automaton) node.getAttribute("value");
                assert alternative != null;
                alternatives.add(alternative);
            }
            value = factory.createAutomaton(alternatives);
        }
        getParentNode().setAttribute("value", value);
    }

    /**
     * Starts from the first child's set and removes each later set from it in place, so "value" is
     * the first set minus the rest. Child attributes are cleared after use. Because the first set
     * is changed in place, visitCharSetItem copies named sets.
     */
    @Override
    public void visitCharSet(InnerNode inner)
    {
        inner.visitChildren(this);
        CharacterSet val = null;
        for (Node node : inner)
        {
            CharacterSet set = (CharacterSet) node.getAttribute("value");
            if (val == null)
            {
                val = set;
            }
            else
            {
                val.remove(set);
            }
            node.setAttribute("value", null);
        }
        inner.setAttribute("value", val);
    }

    /**
     * Same walk as visitCharSet, but it forms the union of all child sets, again growing the first
     * set in place.
     */
    @Override
    public void visitCharSetElem(InnerNode inner)
    {
        inner.visitChildren(this);
        CharacterSet val = null;
        for (Node node : inner)
        {
            CharacterSet set = (CharacterSet) node.getAttribute("value");
            if (val == null)
            {
                val = set;
            }
            else
            {
                val.add(set);
            }
            node.setAttribute("value", null);
        }
        inner.setAttribute("value", val);
    }

    @Override
    public void visitCharSetDef(InnerNode inner)
    {
        inner.visitChildren(this);
        Leaf id = (Leaf) inner.getChildAt(0);
        InnerNode setNode = (InnerNode) inner.getChildAt(1);
        CharacterSet set = (CharacterSet) setNode.getAttribute("value");
        // Defines a named set from the second child's value so later items can refer to it by the
        // identifier's lexeme.
        factory.defineNamedCharSet(id.getLexeme(), id.getPosition(), set);
    }

    @Override
    public void visitCharSetItem(InnerNode inner)
    {
        inner.visitChildren(this);
        Leaf child = (Leaf) inner.getChildAt(0);
        IntegerSet set;
        if (child.getType() == CHAR)
        {
            Character val = (Character) child.getAttribute("value");
            set = new CharacterSet();
            if (inner.size() == 2)
            {
                Character to = (Character) inner.getChildAt(1).getAttribute("value");
                // A reversed range is swapped, so 'z' to 'a' yields the same set as 'a' to 'z'.
                if (to.charValue() >= val.charValue())
                {
                    set.add(val.charValue(), to.charValue());
                }
                else
                {
                    set.add(to.charValue(), val.charValue());
                }
            }
            else
            {
                set.add(val.charValue());
            }
        }
        else if (child.getType() == STRING)
        {
            String val = (String) child.getAttribute("value");
            set = new CharacterSet();
            // Every character of the string joins the set; the order does not matter.
            for (int i = val.length() - 1; i >= 0; --i)
            {
                set.add(val.charAt(i));
            }
        }
        else
        {
            if (child.getType() == PREDEF)
            {
                factory.initPredefinedCharSets();
            }
            set = factory.getNamedCharSet(child.getLexeme(), child.getPosition());
            // The copy keeps later add or remove calls in visitCharSet and visitCharSetElem from
            // changing the stored definition.
            set = set.copy();
        }
        inner.setAttribute("value", set);
    }

    /**
     * The terminal is stored before the children are visited, so nested keyword nodes can read it
     * from their parent. A leading INSENSITIVE child moves the identifier to index 1. The
     * automaton that a child placed on this node is then registered for the terminal.
     */
    @Override
    public void visitGroup(InnerNode inner)
    {
        boolean insensitive = (inner.getChildAt(0).getType() == INSENSITIVE);
        Node id = inner.getChildAt(insensitive ? 1 : 0);
        Terminal term = factory.getOrCreate(id.getLexeme(), id.getPosition());
        if (insensitive) term.markInsensitive();
        inner.setAttribute("terminal", term);
        inner.visitChildren(this);
        Automaton automaton = (Automaton) inner.getAttribute("value");
        factory.addAutomaton(automaton, term);
    }

    /**
     * Reads the enclosing terminal first, then defines a keyword from the IDENT child and a STRING
     * literal, or a CHAR literal if there is no STRING. The keyword is precious unless an
     * IGNORABLE child is present, and weak only if a WEAK child is present.
     */
    @Override
    public void visitKeyword(InnerNode inner)
    {
        Terminal parent = (Terminal) getParentNode().getAttribute("terminal");
        inner.visitChildren(this);
        Node id = inner.getChild("IDENT");
        Node kw = inner.getChild("STRING");
        if (kw == null) kw = inner.getChild("CHAR");
        boolean precious = (inner.getChild("IGNORABLE") == null);
        boolean weak = (inner.getChild("WEAK") != null);
        factory.defineKeyword(parent, id.getPosition(), id.getLexeme(), kw.getPosition(), kw.getString("value"), precious, weak);
    }

    @Override
    public void visitLexerSpec(InnerNode inner)
    {
        // The lexer name is set before the children run, so visitExternalLexer can extend it.
        Node id = inner.getChildAt(0);
        grammar.setLexerName(id.getLexeme(), id.getPosition());
        inner.visitChildren(this);
    }

    /**
     * Appends each child lexeme to the current lexer name with dots, so "Lex" with children "gen"
     * and "Scan" becomes "Lex.gen.Scan". It then imports terminals from "Lex/gen/Scan.java" under
     * srcDir.
     */
    @Override
    public void visitExternalLexer(InnerNode inner)
    {
        StringBuffer sb = new StringBuffer(80);
        sb.append(grammar.getLexerName());
        for (Node node : inner)
        {
            sb.append('.');
            sb.append(node.getLexeme());
        }
        grammar.setLexerName(sb.toString(), null);
        importTerminals();
    }

    /**
     * Collects each child's lexeme, in order, as a package path component.
     */
    @Override
    public void visitPackageSpec(InnerNode inner)
    {
        ArrayList<String> packageComponents = new ArrayList<String>();
        for (Node node : inner)
        {
            packageComponents.add(node.getLexeme());
        }
        grammar.setPackageComponents(packageComponents);
    }

    @Override
    public void visitPattern(InnerNode inner)
    {
        // After the children, this node holds the automaton a child stored here, and possibly the
        // "bol" flag set by visitATBOL.
        inner.visitChildren(this);
        Automaton automaton = (Automaton) inner.getAttribute("value");
        if (inner.getAttribute("bol") != null) automaton.setAtBol();
        // Passes the finished automaton up to the parent.
        getParentNode().setAttribute("value", automaton);
    }

    /**
     * Applies an optional postfix operator to the child's automaton in place: OPT allows zero or
     * one occurrence, ASTERISK zero or more, PLUS one or more.
     */
    @Override
    public void visitTerm(InnerNode inner)
    {
        inner.visitChildren(this);
        Automaton automaton = (Automaton) inner.getChildAt(0).getAttribute("value");
        if (inner.size() == 2)
        {
            Leaf op = (Leaf) inner.getChildAt(1);
            if (op.getType() == OPT)
            {
                automaton.zeroOrOne();
            }
            else if (op.getType() == ASTERISK)
            {
                automaton.zeroToMany();
            }
            else
            {
                assert op.getType() == PLUS;
                automaton.oneToMany();
            }
        }
        inner.setAttribute("value", automaton);
    }

    /**
     * Chooses the terminal: the error or skip terminal for those keywords, otherwise the one the
     * last child stored under "terminal". An automaton stored on this node, which visitTokenDecl
     * supplies for the identifier form, is registered for that terminal. A reserved token has no
     * automaton, so nothing is registered.
     */
    @Override
    public void visitTokenSpec(InnerNode inner)
    {
        inner.visitChildren(this);

        Node firstChild = inner.getChildAt(0);
        Terminal term;
        if (firstChild.getType() == KWERROR)
        {
            term = factory.getErrorTerminal(firstChild.getPosition());
        }
        else if (firstChild.getType() == KWSKIP)
        {
            term = factory.getSkipTerminal(firstChild.getPosition());
        }
        else
        {
            term = (Terminal) inner.getChildAt(inner.size() - 1).getAttribute("terminal");
        }
        inner.setAttribute("terminal", term);

        Automaton automaton = (Automaton) inner.getAttribute("value");
        if (automaton != null)
        {
            factory.addAutomaton(automaton, term);
        }
    }

    /**
     * Records the modifier's token type on the parent. visitTokenDecl reads "mod" from its own
     * parent, so the value reaches it only when both share that parent and the modifier is visited
     * first.
     */
    @Override
    public void visitModifier(InnerNode inner)
    {
        Leaf mod = (Leaf) inner.getChildAt(0);
        getParentNode().setAttribute("mod", mod.getType());
    }

    @Override
    public void visitTokenDecl(InnerNode inner)
    {
        inner.visitChildren(this);
        Integer modifier = (Integer) getParentNode().getAttribute("mod");
        Node firstChild = inner.getChildAt(0);
        Terminal term = null;
        int mod;

        // A missing modifier is encoded as -1, which the switch below treats as precious.
        if (modifier == null)
        {
            mod = -1;
        }
        else
        {
            mod = modifier.intValue();
        }

        if (firstChild.getType() == IDENT)
        {
            term = factory.getOrCreate(firstChild.getLexeme(), firstChild.getPosition());
            // The identifier form passes its automaton up so that visitTokenSpec can register it.
            getParentNode().setAttribute("value", inner.getAttribute("value"));
        }
        else if (firstChild.getType() == TOKEN)
        {
            Node id = inner.getChildAt(1);
            // The TOKEN form only reserves the name taken from the second child; no automaton is
            // attached.
            term = factory.reserve(id.getLexeme(), id.getPosition());
        }
        assert term != null;

        // No modifier means precious; PRECIOUS means ignorable and precious; IGNORABLE means
        // ignorable only; VARIABLE means variable. Any other type leaves the terminal unmarked.
        switch (mod)
        {
            case -1:
                term.markPrecious();
                break;
            case VARIABLE:
                term.markVariable();
                break;
            case PRECIOUS:
                term.setIgnorable();
                term.markPrecious();
                break;
            case IGNORABLE:
                term.setIgnorable();
                break;
        }

        inner.setAttribute("terminal", term);
    }

    /**
     * Marks each IDENT child as a variable in the grammar and skips children of every other type.
     */
    public void visitVarList(InnerNode inner)
    {
        for (Node node : inner)
        {
            if (node.getType() == IDENT)
            {
                grammar.markVariable(node.getLexeme(), node.getPosition());
            }
        }
    }

    @Override
    public void visitVisitorSpec(InnerNode inner)
    {
        Node id = inner.getChildAt(0);
        grammar.setVisitorName(id.getLexeme(), id.getPosition());
    }

    /**
     * Concatenates the children left to right by appending each one into the first piece, so the
     * first child's automaton object becomes the whole sequence.
     */
    @Override
    public void visitSeq(InnerNode inner)
    {
        inner.visitChildren(this);
        Automaton value = null;
        for (Node node : inner)
        {
            Automaton piece = (Automaton) node.getAttribute("value");
            assert piece != null;
            if (value == null)
            {
                value = piece;
            }
            else
            {
                value.append(piece);
            }
        }
        inner.setAttribute("value", value);
    }

    /**
     * Calls resetPreciousTerminals on the factory, skips the first child, then marks each
     * remaining child's name as precious in the grammar.
     */
    @Override
    public void visitPrecList(InnerNode inner)
    {
        Iterator<Node> iterator = inner.iterator();
        factory.resetPreciousTerminals();
        iterator.next();

        while (iterator.hasNext())
        {
            Node node = iterator.next();
            grammar.markPrecious(node.getLexeme(), node.getPosition());
        }
    }

    @Override
    public void visitParserSpec(InnerNode inner)
    {
        Node id = inner.getChildAt(0);
        // The parser name is set before the rules are visited.
        grammar.setParserName(id.getLexeme(), id.getPosition());
        inner.visitChildren(this);
        // Without an explicit start symbol the first nonterminal is used
        if (grammar.getStartSymbol() == null)
        {
            grammar.setStartSymbol(grammar.getNonTerminals().get(0));
        }
    }
}
