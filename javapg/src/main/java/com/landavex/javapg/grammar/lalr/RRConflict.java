package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;

import java.util.Set;

/**
 * A reduction that lost a reduce/reduce conflict on some symbols; its action entry is kept as an
 * alternative action for them.
 */
class RRConflict
{
    private Set<GrammarSymbol> conflictSymbols;
    private Item item;
    /**
     * Null until setEntry is called. The symbols and the item are fixed at construction.
     */
    private Integer entry;

    RRConflict(Set<GrammarSymbol> conflictSymbols, Item item)
    {
        this.conflictSymbols = conflictSymbols;
        this.item = item;
    }

    Set<GrammarSymbol> getConflictSymbols()
    {
        return conflictSymbols;
    }

    Item getItem()
    {
        return item;
    }

    Integer getEntry()
    {
        return entry;
    }

    void setEntry(Integer entry)
    {
        this.entry = entry;
    }
}
