/*
 * Filters attribute values by a compiled wildcard pattern, either compiled here from raw text or
 * taken from a ParsedPatternInfo. It counts successful matches and exposes the capture groups of
 * the last match.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.CustomPattern;

public class PatternFilter extends AssignableFilter
{
    private final String m_pattern;
    private final CustomPattern m_customPattern;

    public PatternFilter(final NamedElement parent, final IAssignableAttributeRetriever retriever,
                         final String originalPattern,
                         final String pattern, final boolean isStrong,
                         final String[] params, int lineNumber)
    {
        super(parent, retriever, isStrong, false, originalPattern, params, lineNumber);

        assert pattern != null && pattern.length() > 0 : "Parameter 'pattern' of method 'PatternFilter' must not be empty";

        m_pattern = pattern;

        // Without a retriever, '/' is used as the set of break characters.
        m_customPattern = CustomPattern.compileWildcardPattern(pattern, retriever == null ? "/" : retriever.getBreakCharacters(), false, true);
    }

    public PatternFilter(final ParsedPatternInfo info, int lineNumber)
    {
        // Reuses the info's compiled pattern rather than compiling again, so the filter matches
        // exactly as parsed; no parent element is set.
        super(null, info.getRetriever(), info.isStrong(), info.isOptional(), info.getOriginalPattern(), info.getParams(), lineNumber);

        assert info != null : "Parameter 'info' of method 'PatternFilter' must not be null";

        m_pattern = info.getPattern();
        m_customPattern = info.getCompiledPattern();
    }

    public final String getPattern()
    {
        return m_pattern;
    }

    @Override
    protected boolean isMatching(final String toBeMatched)
    {
        assert toBeMatched != null && toBeMatched.length() > 0 : "Parameter 'toBeMatched' of method 'isMatching' must not be empty";

        // Each successful match increments the inherited counter, and the capture groups then
        // reflect this call.
        if (m_customPattern.matches(toBeMatched))
        {
            ++m_matchingCount;
            return true;
        }
        return false;
    }

    @Override
    public String[] getLastCaptureGroups()
    {
        return m_customPattern.getLastCaptureGroups();
    }
}
