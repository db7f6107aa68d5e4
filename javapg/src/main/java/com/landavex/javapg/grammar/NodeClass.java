package com.landavex.javapg.grammar;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

/**
 * A node class named in rules ("rule (ClassName) = ..."): every such rule builds a node of this one
 * class.
 */
public class NodeClass extends GrammarSymbol
{
    public NodeClass(String name, Position pos)
    {
        super(name, pos);
    }

    @Override
    public int getComparableId()
    {
        // Same 1024 offset as NonTerminal, whose id is its node class's id when it has one, so
        // both sort alike.
        return 1024 + getId();
    }
}
