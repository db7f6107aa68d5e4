package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;

/**
 * The empty word; it marks a first set of something that can derive nothing.
 */
class Eps extends GrammarSymbol
{
    static final GrammarSymbol EPS = new Eps();

    private Eps()
    {
        super("<eps>", null);
    }

    @Override
    public int getComparableId()
    {
        // -1 sorts the empty word before every symbol with a non-negative comparable id.
        return -1;
    }
}
