package com.landavex.javapg.runtime.tree;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Base class of the generated tree visitors. It keeps the stack of inner nodes whose children are
 * being visited (see InnerNode.visitChildren).
 */
public class Visitor
{
    /**
     * The inner nodes whose children are being visited, innermost first.
     */
    private final Deque<InnerNode> m_Parents = new ArrayDeque<>();

    public void pushParent(final InnerNode parent)
    {
        // Each push must be matched by one popParent.
        m_Parents.push(parent);
    }

    public void popParent()
    {
        // Popping an empty stack throws a NoSuchElementException.
        m_Parents.pop();
    }

    /**
     * Return the node whose children are being visited, or null outside of visitChildren.
     */
    public InnerNode getParentNode()
    {
        // peek gives null when the stack is empty, which is the case outside visitChildren.
        return m_Parents.peek();
    }
}
