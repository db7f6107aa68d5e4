package com.landavex.javapg.grammar;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

/**
 * The "any" wildcard of a rule; it stands for every terminal that has no other action in a state.
 */
public class AnySymbol extends GrammarSymbol
{
    public AnySymbol(Position pos)
    {
        super("any", pos);
    }

    @Override
    public boolean isAny()
    {
        return true;
    }

    @Override
    public int getComparableId()
    {
        // Integer.MAX_VALUE puts the wildcard after every symbol with a smaller comparable id in
        // any ordering by it.
        return Integer.MAX_VALUE;
    }
}
