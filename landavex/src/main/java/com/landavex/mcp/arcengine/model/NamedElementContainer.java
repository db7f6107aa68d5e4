/*
 * Keeps the child list of a NamedElement in its own field, so the base class's child handling
 * (addChild, removeChild, moveChild, clone, dispose, forgetChildren) works on it through the two
 * list accessors. The list stays null until the first addChild and goes back to null when the last
 * child is removed or the children are forgotten. Visitors implementing IVisitor get a
 * container-specific callback.
 */
package com.landavex.mcp.arcengine.model;

import java.util.ArrayList;

/**
 * A NamedElement that is by definition a container, i.e. it can have children
 * by {@link NamedElement#addChild(NamedElement)}
 */
public abstract class NamedElementContainer extends NamedElement
{
    protected NamedElementContainer(NamedElement parent)
    {
        super(parent);
    }

    // --------------------------------------------
    // OVERRIDDEN
    // --------------------------------------------

    @Override
    protected final ArrayList<NamedElement> getModifiableChildrenList()
    {
        // May be null; the base class treats null as having no children.
        return m_children;
    }

    @Override
    protected final void setModifiableChildrenList(final ArrayList<NamedElement> children)
    {
        m_children = children;
    }

    @Override
    public void accept(final INamedElementVisitor visitor)
    {
        // Visitors without IVisitor fall back to the generic visitNamedElement.
        if (visitor instanceof IVisitor)
        {
            ((IVisitor) visitor).visitNamedElementContainer(this);
        }
        else
        {
            super.accept(visitor);
        }
    }

    // --------------------------------------------
    // INTERFACES
    // --------------------------------------------

    public interface IVisitor extends INamedElementVisitor
    {
        void visitNamedElementContainer(NamedElementContainer container);
    }

    // --------------------------------------------
    // FIELDS
    // --------------------------------------------

    private ArrayList<NamedElement> m_children;
}
