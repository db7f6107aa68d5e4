/*
 * Enumerates ways of picking a parent element, each constant carrying a flag that tells whether
 * the element itself may count.
 */
package com.landavex.mcp.arcengine.model;

public enum ParentMode
{
    FIRST_PARENT(false),
    SELF_OR_FIRST_PARENT(true),
    TOPMOST_PARENT_OR_SELF(true),
    ONLY_DIRECT_PARENT(false);

    private final boolean m_includeSelf;

    private ParentMode(boolean includeSelf)
    {
        m_includeSelf = includeSelf;
    }

    public boolean includeSelf()
    {
        return m_includeSelf;
    }
}
