/*
 * Base for placeholder elements that group what no architecture element claims, adding a visitor
 * hook: visitors implementing IVisitor get visitUnassignedElements, and others fall back to the
 * superclass dispatch.
 */
package com.landavex.mcp.arcengine.model;

/**
 * Base class for elements which are not assigned.
 */
public abstract class UnassignedElements extends ArchitectureBaseElement
{
    public UnassignedElements(final NamedElement parent)
    {
        super(parent);
    }

    @Override
    public void accept(final INamedElementVisitor visitor)
    {
        assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";

        // Subclasses test their own visitor interface first and delegate here, so the most
        // specific hook wins.
        if (visitor instanceof IVisitor)
        {
            ((IVisitor)visitor).visitUnassignedElements(this);
        }
        else
        {
            super.accept(visitor);
        }
    }

    public interface IVisitor extends INamedElementVisitor
    {
        public abstract void visitUnassignedElements(UnassignedElements assigned);
    }
}
