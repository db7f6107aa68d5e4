package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.runtime.messaging.Position;

/**
 * Turns the EBNF operators into helper nonterminals: (X | Y) becomes H = X | Y, X+ becomes
 * H = X | X H and X* becomes H = | X H (right recursive, as the parser's list building expects).
 * A helper is named after its content, e.g. "(DOT IDENT)*", so equal constructs share one helper;
 * the parenthesis in the name marks it as a helper, which builds no node of its own.
 */
class ProductionFactory
{
    private LALRGrammar grammar;

    ProductionFactory(LALRGrammar grammar)
    {
        this.grammar = grammar;
    }

    ItemList createAlternativesProduction(ItemList list)
    {
        LALRNonTerminal helper = findHelper(describe(list));
        // A helper is built only the first time its description occurs; later calls with an equal
        // construct only add a reference to it.
        if (!helper.isDefined())
        {
            ItemList body = new ItemList(new Item(list.firstItem()));
            for (int i = 1; i < list.size(); ++i)
                body.alternative(new Item(list.getItems().get(i)));
            define(helper, body, list.getPosition());
        }
        return reference(helper, list);
    }

    ItemList createOneOrMoreProduction(ItemList list)
    {
        LALRNonTerminal helper = findHelper(describe(list) + "+");
        if (!helper.isDefined())
        {
            ItemList body = new ItemList(new Item(list.firstItem()));
            body.alternative(recursion(helper, list));
            define(helper, body, list.getPosition());
        }
        return reference(helper, list);
    }

    ItemList createZeroOrMoreProduction(ItemList list)
    {
        LALRNonTerminal helper = findHelper(describe(list) + "*");
        if (!helper.isDefined())
        {
            Item empty = new Item(list.getOwner());
            ItemList body = new ItemList(empty);
            body.alternative(recursion(helper, list));
            define(helper, body, list.getPosition());
        }
        return reference(helper, list);
    }

    private LALRNonTerminal findHelper(String name)
    {
        return (LALRNonTerminal) grammar.defineNonTerminal(name, null);
    }

    /**
     * X H for the single alternative X of list.
     */
    private Item recursion(LALRNonTerminal helper, ItemList list)
    {
        Item item = new Item(list.firstItem());
        item.append(new Item(helper, list.getPosition(), list.getOwner()));
        return item;
    }

    private void define(LALRNonTerminal helper, ItemList body, Position pos)
    {
        // The body's items then belong to the helper and not to the rule in which the construct
        // appeared.
        body.setOwner(helper);
        // Helpers get no node class and are never deletable.
        helper.define(body, null, pos, false);
    }

    private ItemList reference(LALRNonTerminal helper, ItemList list)
    {
        // The reference keeps the original position and owner, so it sits in the enclosing rule.
        return new ItemList(new Item(helper, list.getPosition(), list.getOwner()));
    }

    private static String describe(ItemList list)
    {
        // Example: alternatives "A B" and "C" give "(A B | C)". buf.length() > 1 holds once
        // anything follows the opening parenthesis.
        StringBuilder buf = new StringBuilder("(");
        for (Item alternative : list.getItems())
        {
            if (buf.length() > 1)
                buf.append(" | ");
            String sep = "";
            // A null label ends the alternative, so an empty item adds nothing to the name.
            for (Item item = alternative; item != null && item.getLabel() != null; item = item.getNext())
            {
                buf.append(sep).append(item.getLabel().getName());
                sep = " ";
            }
        }
        return buf.append(')').toString();
    }
}
