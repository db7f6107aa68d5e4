package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.List;

/**
 * A parse tree node for a token.
 */
public abstract class Leaf extends Node
{
    public Leaf(final InnerNode parent)
    {
        super(parent);
    }

    /**
     * A leaf ends where it starts, unless an end position was set.
     */
    @Override
    public Position getEndPosition()
    {
        final Position result = super.getEndPosition();
        // Without "$end" the end is the start position; with neither set this gives null.
        return (result != null) ? result : getPosition();
    }

    @Override
    protected void collectTerminals(final List<Node> terminals)
    {
        // A leaf is its own only terminal.
        terminals.add(this);
    }

    @Override
    public String dump()
    {
        return "LeafName: " + getNodeName() + "\nLexeme:   " + getLexeme() + "\n";
    }
}
