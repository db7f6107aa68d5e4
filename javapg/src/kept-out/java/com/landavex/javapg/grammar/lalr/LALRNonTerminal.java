/*
 * Represents a nonterminal during LALR construction: its right-hand side alternatives as an
 * ItemList, its follow set, and a goto map keyed by state. First sets are read from the item list.
 * computeFirstSetIteration and computeFollowSetIteration are single fixed-point steps that the
 * grammar repeats until neither reports a change. The follow step reads first sets, so first sets
 * must be complete before it runs.
 */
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

class LALRNonTerminal extends NonTerminal
{
    private ItemList items;  // right-hand side alternatives

    private Set<GrammarSymbol> follow = new LinkedHashSet<GrammarSymbol>();
    /**
     * Maps a state number to the target state after reducing to this nonterminal there; the
     * TreeMap keeps source states ascending in the generated goto rows.
     */
    private Map<Integer, Integer> gotoMap = new TreeMap<Integer, Integer>();
    
    
    public LALRNonTerminal(String name, Position pos)
    {
        super(name, pos);
    }
    
    public void define(ItemList items, NodeClass cls, Position position, boolean deletable)
    {
        super.define(cls, position, deletable);
        assert items != null;
        this.items = items;
        items.terminate();
    }
    
    @Override
    public boolean isDefined()
    {
        return items != null;
    }
    
    @Override
    public boolean canBeEmpty()
    {
        // items is null until define is called, so canBeEmpty, getFirst and getItems must only be
        // used on defined nonterminals.
        return items.canBeEmpty();
    }
    
    // iteration step for follow set computation
    // returns true iff there was a change
    boolean computeFollowSetIteration()
    {
        boolean changed = false;
        Iterator<Item> iterator = refs.iterator();
        while (iterator.hasNext())
        {
            Item item = iterator.next();
            Item next = item.getNext();
            assert next != null;
            Set<GrammarSymbol> nextFirst = next.getFirst();
            // If the rest can derive empty, the owner's follow also follows this symbol: in A -> B
            // C with C nullable, FOLLOW(B) gets FIRST(C) without EPS plus FOLLOW(A).
            if (nextFirst.contains(Eps.EPS))
            {
                assert !next.isAnyItem();
                
                // replace EPS by follow-set of owner
                nextFirst = new LinkedHashSet<GrammarSymbol>(nextFirst);
                nextFirst.remove(Eps.EPS);
                if (follow.addAll(nextFirst)) changed = true; // no EPS
                
                if (follow.addAll(next.getOwner().getFollow()))
                    changed = true;  // part of owner's follow set.
            }
            else
            {
                if (follow.addAll(nextFirst))
                   changed = true;
            }
        }
        
        return changed;
    }
    
    // iteration step for first set computation
    // returns true iff there was a change
    boolean computeFirstSetIteration()
    {
        return items.computeFirst();
    }
    
    @Override
    public Set<GrammarSymbol> getFollow()
    {
        return follow;
    }
    
    @Override
    public Set<GrammarSymbol> getFirst()
    {
        return items.getFirst();
    }
    
    @Override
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
        Integer from = new Integer(state);
        // A state may have only one goto target per nonterminal; a second entry for the same state
        // trips this assert.
        assert gotoMap.get(from) == null;
        gotoMap.put(from, new Integer(gotoState));
    }
    
    Map<Integer, Integer> getGotoMap()
    {
        return gotoMap;
    }
}
