/*
 * Wraps another IAssignableFilter and inverts each matches result, counting how often the inverted
 * result came out true. Line number, strength and capture groups pass straight through from the
 * wrapped filter. The display name is the wrapped pattern quoted after not. As a NamedElement it
 * has no parent, so isValid is false. reset clears both this count and the wrapped filter's state.
 */
package com.landavex.mcp.arcengine.model;

import java.util.Set;

/**
 * Filter that negates the wrapped filter, i.e. it matches
 * if the wrapped filter does not match.
 */
public class NotFilter extends NamedElement implements IAssignableFilter
{
    public NotFilter(final IAssignableFilter filter)
    {
        super(null);
        m_filter = filter;
    }

    @Override
    public String getShortName()
    {
        return getOriginalPattern();
    }

    @Override
    public int getLineNumber()
    {
        return m_filter.getLineNumber();
    }

    @Override
    public void reset()
    {
        m_matchingCount = 0;
        m_filter.reset();
    }

    @Override
    public boolean matches(final IAssignableToArtifact assignable)
    {
        if (!m_filter.matches(assignable))
        {
            // Counts only the inverted hits. Example: if the wrapped filter rejects 3 of 5 inputs,
            // this count becomes 3.
            m_matchingCount++;
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(final IAssignableToArtifact assignable, final String context, final Set<String> multipleAttributeInfoCollector)
    {
        if (!m_filter.matches(assignable, context, multipleAttributeInfoCollector))
        {
            m_matchingCount++;
            return true;
        }
        return false;
    }

    @Override
    public boolean isStrong()
    {
        return m_filter.isStrong();
    }

    @Override
    public String getOriginalPattern()
    {
        return "not \"" + m_filter.getOriginalPattern() + "\"";
    }

    @Override
    public String[] getLastCaptureGroups()
    {
        return m_filter.getLastCaptureGroups();
    }

    @Override
    public int getMatchingCount()
    {
        return m_matchingCount;
    }

    @Override
    public NotFilter clone()
    {
        // The copy from NamedElement.clone shares the same wrapped filter and starts with the
        // current matching count.
        return (NotFilter) super.clone();
    }

    private final IAssignableFilter m_filter;
    private int m_matchingCount = 0;
}
