package com.landavex.mcp.arcengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for visitors of NamedElements.
 */
abstract public class NamedElementVisitor implements NamedElement.INamedElementVisitor
{
    private final boolean m_allowDeletions;

    /**
     * Creates new NamedElementVisitor without allowing modfications
     *  within <code>this</code>, i.e. allowing deletions in the visitor
     *  is forbidden.
     */
    public NamedElementVisitor()
    {
        // Without deletions, the children are iterated through the live view, so the visitor must
        // not remove children while it runs.
        m_allowDeletions = false;
    }

    /**
     * Creates new NamedElementVisitor with permission to perform modifications
     *  within <code>this</code>, i.e. allowing deletions in the visitor,
     *  if <code>allowModifications</code> is <code>true</code>.
     */
    public NamedElementVisitor(final boolean allowModifications)
    {
        m_allowDeletions = allowModifications;
    }

    /**
     * Implementation of default behaviour.
     */
    @Override
    public void visitNamedElement(final NamedElement element)
    {
        assert element != null : "Parameter 'element' of method 'visitNamedElement' must not be null";
        visitChildrenOf(element);
    }

    /**
     * Returns <code>true</code> if this visitor has completed its job, <code>false</code> if not.
     */
    public boolean done()
    {
        return false;
    }

    /**
     * Visits the children of the given <code>element</code>.
     */
    @Override
    public void visitChildrenOf(final NamedElement element)
    {
        assert element != null : "Parameter 'element' of method 'visitChildrenOf' must not be null";

        if (done())
        {
            return;
        }
        List<NamedElement> children = element.getChildren();

        // If removals are allowed, the children list has to be copied.
        if (m_allowDeletions && !children.isEmpty())
        {
            // A copy keeps removals during the visit from disturbing the iteration. Children
            // removed during the visit can still be in the copy; the isValid check below skips
            // those.
            children = new ArrayList<>(children);
        }
        for (final NamedElement next : children)
        {
            if (done())
            {
                return;
            }
            // Without deletions allowed, every child is visited.
            if (m_allowDeletions && !next.isValid())
            {
                continue;
            }
            next.accept(this);
        }
    }
}
