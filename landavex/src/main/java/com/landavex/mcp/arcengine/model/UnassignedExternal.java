/*
 * Stands for the collection of external elements with no assignment, reporting a fixed display
 * name and offering the most specific visitor hook.
 */
package com.landavex.mcp.arcengine.model;

/**
 * This class represents all external elements which are not assigned.
 */

public final class UnassignedExternal extends UnassignedElements
{

    public UnassignedExternal(final NamedElement parent)
    {
        super(parent);
    }

    @Override
    public String getShortName()
    {
        // String.format with no arguments simply returns the literal text.
        return String.format("Unassigned External");
    }

    @Override
    public void accept(final INamedElementVisitor visitor)
    {
        assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";

        // Checked before the base class's hook, so a visitor implementing both interfaces gets
        // only visitUnassignedExternal.
        if (visitor instanceof IVisitor)
        {
            ((IVisitor)visitor).visitUnassignedExternal(this);
        }
        else
        {
            super.accept(visitor);
        }
    }

    public interface IVisitor extends INamedElementVisitor
    {
        public abstract void visitUnassignedExternal(UnassignedExternal external);
    }
}
