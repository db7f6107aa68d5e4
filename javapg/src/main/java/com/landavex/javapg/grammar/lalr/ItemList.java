/*
 * Holds the alternatives of one production as Items with a common owner, and combines such lists
 * while the grammar is read. alternative adds choices and append forms sequences. optional,
 * oneOrMore and zeroOrMore first collapse several alternatives into one through the
 * ProductionFactory, then wrap the result. The list also caches whether it can derive empty and
 * accumulates the union of its items' first sets during the grammar's fixed-point iteration.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ItemList
{   
    private List<Item> items = new ArrayList<Item>();
    private NonTerminal owner;
    /**
     * Null means not yet known. canBeEmpty computes it lazily, and alternative sets it to TRUE
     * when an empty item is added.
     */
    private Boolean canBeEpsilon;
    private Set<GrammarSymbol> first = new LinkedHashSet<GrammarSymbol>();
    private boolean anyAdjusted = false;
        
    private ItemList(NonTerminal owner)
    {
        this.owner = owner;
    }
    
    ItemList(Item item)
    {
        items.add(item);
        owner = item.getOwner();
        assert owner != null;
    }
    
    void terminate() 
    {
        for (Item item: items)
            item.terminate();
    }
    
    int size()
    {
        return items.size();
    }
    
    List<Item> getItems()
    {
        return items;
    }
    
    Item firstItem()
    {
        return items.get(0);
    }
    
    Position getPosition()
    {
        Position result = null;
        for (Item item: items)
        {
            result = item.getPosition();
            if (result != null) break;
        }
        
        return result;
    }
    
    NonTerminal getOwner()
    {
        return owner;
    }
    
    void setOwner(LALRNonTerminal nt)
    {
        for (Item item: items)
            item.setOwner(nt);
            
        owner = nt;
    }
    
    /**
     * Forms the sequence as a cross product, using copies so that neither input changes. An empty
     * left item yields only the right copy; an empty right item leaves the left copy unchanged.
     * Example: (a | ε) followed by (b | c) gives ab, ac, b, c.
     */
    ItemList append(ItemList other, ProductionFactory fact)
    {
        ItemList result = new ItemList(getOwner());
        assert getOwner() == other.getOwner();
        
        for (Item item: items)
        {
            if (item.isEmpty())
            {
                for (Item innerItem: other.items)
                {
                    result.alternative(new Item(innerItem));
                }
            }
            else
            {
                for (Item innerItem: other.items)
                {
                    Item leftItem = new Item(item);
                    if (!innerItem.isEmpty()) 
                        leftItem.append(new Item(innerItem));
                    
                    result.alternative(leftItem);
                }
            }
        }
        
        return result;
    }
    
    boolean hasAnyItem()
    {
        return items.size() > 0 && items.get(items.size() - 1).isAnyItem();
    }
    
    void alternative(ItemList next)
    {
        for (Item item: next.items)  alternative(item);
    }
    
    void alternative(Item item)
    {
        // At most one any item is allowed. It stays last, so later items are inserted in front of
        // it.
        assert !item.isAnyItem() || !hasAnyItem();
        // the any item is kept as the last alternative
        if (hasAnyItem()) 
            items.add(items.size() - 1, item); 
        else items.add(item);
        if (item.isEmpty()) canBeEpsilon = Boolean.TRUE;
    }
    
    ItemList optional(ProductionFactory fact)
    {
        ItemList result = this;
        // The factory collapses several alternatives into a one-item list, as the assert checks.
        // An Item built from the owner alone is then added as the second alternative.
        if (size() > 1) result = fact.createAlternativesProduction(this);
        assert result.size() == 1;

        result.alternative(new Item(owner));
        return result;
    }
    
    ItemList oneOrMore(ProductionFactory fact)
    {
        ItemList list = this;
        if (size() > 1) list = fact.createAlternativesProduction(this);
        assert list.size() == 1;
        return fact.createOneOrMoreProduction(list);
    }
    
    ItemList zeroOrMore(ProductionFactory fact)
    {
        ItemList list = this;
        if (size() > 1) list = fact.createAlternativesProduction(this);
        assert list.size() == 1;
        return fact.createZeroOrMoreProduction(list);
    }
    
    boolean canBeEmpty()
    {
        // The first call scans the items and caches the result; later calls return the cached
        // value.
        if (canBeEpsilon == null)
        {
            canBeEpsilon = Boolean.FALSE;
            for (Item item: items)
            {
                if (item.canBeEmpty())
                {
                    canBeEpsilon = Boolean.TRUE;
                    return true;
                }
            }
        }
        
        return canBeEpsilon;
    }
    
    boolean computeFirst()
    {
        int changeCount = 0;

        if (first.size() == 0)
            anyAdjusted = false;

        // Each item's first set is computed before it is merged in. Returning true when any symbol
        // was added keeps the grammar's loop going.
        for (Item item: items)
        {
            item.computeFirst();
            if (first.addAll(item.getFirst()))
               changeCount++;
        }
        return changeCount > 0;
    }

    Set<GrammarSymbol> getFirst()
    {
        return first;
    }
    
    void markReachableNonterminals(Set<NonTerminal> newReachables)
    {
        for (Item item: items)
        {
            item.markReachableNonterminals(newReachables);
        }
    }
}
