/*
 * Walks the parse tree of a grammar and turns each rule into a defined LALRNonTerminal. Children
 * are visited first, and each leaves an ItemList in its node's "value" attribute. Parents combine
 * these lists: elements become single items, postfix operators wrap them through the
 * ProductionFactory, sequences are joined with append, and alternatives are merged with
 * alternative. visitRule sets current before visiting children, so every item created below is
 * owned by that rule's nonterminal.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.grammar.Analyzer;
import com.landavex.javapg.grammar.IGrammar;
import com.landavex.javapg.grammar.NodeClass;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Leaf;
import com.landavex.javapg.runtime.tree.Node;

import java.util.Iterator;

public class LALRAnalyzer extends Analyzer
{
    /**
     * The nonterminal of the rule being visited, used as the owner of every Item that visitElem
     * creates.
     */
    private LALRNonTerminal current;
    private ProductionFactory factory;
    
    public LALRAnalyzer(String srcDir, IGrammar grammar)
    {
        super(srcDir, grammar);
        factory = new ProductionFactory((LALRGrammar)grammar);
    }
    
    public LALRGrammar getGrammar()
    {
        return (LALRGrammar)grammar;
    }
    
    @Override
    public void visitRule(InnerNode rule)
    {
        Node id = rule.getChildAt(0);
        boolean deletable = false;
        boolean isStart = false;
        int offset = 0;
        // A leading DELETABLE marker makes the rule deletable, START marks the start symbol. Either
        // shifts the later children by one.
        if (id.getType() == DELETABLE)
        {
            deletable = true;
            offset = 1;
            id = rule.getChildAt(1);
        }
        else if (id.getType() == START)
        {
            isStart = true;
            offset = 1;
            id = rule.getChildAt(1);
        }
            
        // Set before the children are visited, because visitElem uses current as the owner of new
        // items.
        current = (LALRNonTerminal)grammar.defineNonTerminal(id.getLexeme(), id.getPosition());
        if (isStart) grammar.setStartSymbol(current);
        rule.visitChildren(this);
        // The rhs is always the last child, whether or not a marker or class declaration is
        // present.
        Node rhs = rule.getChildAt(rule.size() - 1);
        ItemList items = (ItemList)rhs.getAttribute("value");
        NodeClass cls = null;
        // One extra child beyond id and rhs (the '=' and ';' tokens build no nodes) is taken as
        // the node class declaration, which implies deletable.
        if (rule.size() == 3 + offset)
        {
            InnerNode clsDeclNode = (InnerNode)rule.getChildAt(1 + offset);
            Leaf clsNode = (Leaf)clsDeclNode.getChildAt(0);
            cls = grammar.getOrCreateNodeClass(clsNode.getLexeme(), clsNode.getPosition());
            deletable = true; // implied
        }

        current.define(items, cls, id.getPosition(), deletable);
    }
    
    @Override
    public void visitElem(InnerNode elem)
    {
        elem.visitChildren(this);
        Node n = elem.getChildAt(0);
        // IDENT names a symbol and ANY is the any symbol. Any other child is a nested element whose
        // value is passed up.
        if (n.getType() == IDENT)
        {
            GrammarSymbol sym = grammar.getNamedObject(n.getLexeme(), n.getPosition());
            assert sym != null;
            Item item = new Item(sym, n.getPosition(), current);
            ItemList items = new ItemList(item);
            elem.setAttribute("value", items);
        }
        else if (n.getType() == ANY)
        {
            GrammarSymbol sym = grammar.getAnySymbol(n.getPosition());
            Item item = new Item(sym, n.getPosition(), current);
            ItemList items = new ItemList(item);
            // Any items are also registered with the grammar, in addition to becoming the
            // element's value.
            getGrammar().addAnyItem(item);
            elem.setAttribute("value", items);
        }
        else
        {
            elem.setAttribute("value", n.getAttribute("value"));
        }
    }

    @Override
    public void visitElement(InnerNode element)
    {
        element.visitChildren(this);
        ItemList items = (ItemList)element.getChildAt(0).getAttribute("value");
        // A postfix operator wraps the element: ASTERISK gives zero or more, PLUS gives one or more,
        // OPT gives optional.
        if (element.size() == 2)
        {
            Node op = element.getChildAt(1);
            if (op.getType() == ASTERISK)
                items = items.zeroOrMore(factory);
            else if (op.getType() == PLUS)
                items = items.oneOrMore(factory);
            else
            {
               assert op.getType() == OPT;
               items = items.optional(factory);
            }
        }
        
        element.setAttribute("value", items);
    }
    
    @Override
    public void visitRhs(InnerNode rhs)
    {
        rhs.visitChildren(this);
        // The first alternative serves as the accumulator, and each later alternative is merged
        // into it in order.
        ItemList items = (ItemList)rhs.getChildAt(0).getAttribute("value");
        Iterator<Node> iterator = rhs.iterator();
        iterator.next();
        while (iterator.hasNext())
        {
           Node node = iterator.next();
           ItemList next = (ItemList)node.getAttribute("value");
           // Only one any alternative is allowed per rhs. A second one is reported and skipped,
           // while the remaining alternatives are still merged.
           if (items.hasAnyItem() && next.hasAnyItem())
               Messenger.error(node.getPosition(), "MultipleAny");
           else items.alternative(next); 
        }
       
        rhs.setAttribute("value", items);
    }

    @Override
    public void visitTokSeq(InnerNode tokSeq)
    {
        tokSeq.visitChildren(this);
        ItemList items = (ItemList)tokSeq.getChildAt(0).getAttribute("value");
        Iterator<Node> iterator = tokSeq.iterator();
        iterator.next();
        while (iterator.hasNext())
        {
           Node node = iterator.next();
           ItemList next = (ItemList)node.getAttribute("value");
           // append returns a new list, so items is replaced each time. Example: (a | b) followed
           // by (c | d) gives ac, ad, bc, bd.
           items = items.append(next, factory);
        }
           
        tokSeq.setAttribute("value", items);
    }
}
