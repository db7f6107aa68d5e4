package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.grammar.NodeClass;
import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.runtime.messaging.Position;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Nonterminal definition in the LALR(1).
 */
class LALRNonTerminal extends NonTerminal
{
    private ItemList items; 
    private Set<GrammarSymbol> follow = new LinkedHashSet<GrammarSymbol>();
    /**
     * TreeMap keeps goto entries ordered by source state id.
     */
    private Map<Integer, Integer> gotoMap = new TreeMap<Integer, Integer>();
    
    /**
     * Constructor.
     * @param name of the Symbol
     * @param pos position of the Symbol
     */
    public LALRNonTerminal(String name, Position pos)
    {
        super(name, pos);
    }

    public void define(ItemList items, NodeClass cls, Position position, boolean deletable)
    {
        super.define(cls, position, deletable);
        assert(items != null);
        this.items = items;
        // The item list is terminated once at definition; isDefined turns true only after this.
        items.terminate();
    }
    
    /**
     * Method isDefined.
     * @return true if this Symbol is defined, false otherwise
     */
    public  boolean isDefined()
    {
        return items != null;
    }
    
    public boolean canBeEmpty()
    {
        // Only valid once define has been called; items is null before that.
        return items.canBeEmpty();
    }
    
    boolean computeFollowSetIteration()
    {
        boolean changed = false;
        // refs holds the items in which this nonterminal appears as the next label; the follow set
        // is built from what may come after each of them.
        Iterator<Item> iterator = refs.iterator();
        while (iterator.hasNext())
        {
            Item item = iterator.next();
            Item next = item.getNext();
            assert(next != null);
            Set<GrammarSymbol> nextFirst = next.getFirst();
            // If the rest can be empty, the follow of the enclosing rule's owner is added too,
            // minus EPS, which never enters a follow set.
            if (nextFirst.contains(Eps.EPS))
            {
                assert(!next.isAnyItem());
                // The first set is copied so that removing EPS leaves the next item's own set
                // intact.
                nextFirst = new LinkedHashSet<GrammarSymbol>(nextFirst);
                nextFirst.remove(Eps.EPS);
                if (follow.addAll(nextFirst))
                    changed = true;
                if (follow.addAll(next.getOwner().getFollow()))
                    changed = true;
            }
            else
            {
                if (follow.addAll(nextFirst))
                    changed = true;
            }
        }
    
        // True while anything grew; callers repeat until no nonterminal changes.
        return changed;
    }
    
    boolean computeFirstSetIteration()
    {
        // the first set of a nonterminal A is the union first sets of all alternatives.
        // this means that the first set A increases if the first set of an alternative
        // of A increases.
        return items.computeFirst();
    }
    
    public Set<GrammarSymbol> getFollow()
    {
        return follow;
    }
    
    public Set<GrammarSymbol> getFirst()
    {
        return items.getFirst();
    }
 
    public void markReachableNonterminals(Set<NonTerminal> newReachables)
    {
        if (items != null)
            items.markReachableNonterminals(newReachables);
    }
    
    public Collection<Item> getItems()
    {
        return items.getItems();
    }
    
    void addGotoEntry(int state, int gotoState)
    {
        Integer from = state;
        // Each state may have only one goto on a given nonterminal.
        assert(gotoMap.get(from) == null);
        gotoMap.put(from, gotoState);
    }
    
    Map<Integer, Integer> getGotoMap()
    {
        return gotoMap;
    }
}
