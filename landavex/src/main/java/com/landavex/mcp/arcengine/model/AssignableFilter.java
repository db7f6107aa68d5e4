package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.CustomPattern;

import java.util.Arrays;
import java.util.Set;

abstract class AssignableFilter
    extends NamedElement
    implements IAssignableFilter
{
  private final IAssignableAttributeRetriever m_retriever;
  private final boolean m_isStrong;
  private final boolean m_isOptional;
  private final String[] m_params;
  private final String m_originalPattern;
  protected final int m_lineNumber;
  protected int m_matchingCount;

  protected AssignableFilter(NamedElement parent, IAssignableAttributeRetriever retriever, boolean isStrong,
      boolean isOptional, String originalPattern, String[] params, int lineNumber)
  {
    super(parent);
    assert retriever != null;
    assert originalPattern != null && originalPattern.length() > 0;
    m_retriever = retriever;
    m_originalPattern = originalPattern;
    m_isStrong = isStrong;
    m_params = params;
    m_lineNumber = lineNumber;
    m_isOptional = isOptional;
  }

  protected AssignableFilter(IAssignableAttributeRetriever retriever, boolean isStrong, boolean isOptional,
      String originalPattern, String[] params, int lineNumber)
  {
    this(null, retriever, isStrong, isOptional, originalPattern, params, lineNumber);
  }

  @Override
  public final String getShortName()
  {
    // The "|strong" suffix keeps a strong filter's name distinct from a weak filter with the same
    // pattern.
    return m_originalPattern + (isStrong() ? "|strong" : "");
  }

  @Override
  public final void reset()
  {
    m_matchingCount = 0;
  }

  @Override
  public final int getMatchingCount()
  {
    return m_matchingCount;
  }

  protected final void setMatchingCount(int count)
  {
    m_matchingCount = count;
  }

  @Override
  public int getLineNumber()
  {
    return m_lineNumber;
  }

  protected abstract boolean isMatching(String value);

  /**
   * Tests whether the attribute for this filter matches the passed assignable.
   *
   * @param assignable is the assignable whose attributes should be inspected. Must not be {@code null}
   * @param context must not be {@code null} and denotes the context for the matching (which is part of the message generated if
   * multiple properties match but only one property id can be changed by a client of the engine, typically a GUI).
   * @param multipleAttributeInfoCollector if not null, collects an info string in case the attribute holds multiple values and
   * one of them matched.
   * The info string is composed of {@link IAssignableAttributeRetriever#getMultipleAttributeInfo()}, {@code context} and
   * the matched attribute.
   * @return true if the attribute matched, false if not
   */
  @Override
  public final boolean matches(IAssignableToArtifact assignable, String context, Set<String> multipleAttributeInfoCollector)
  {
    assert assignable != null;
    assert context != null;
    String attribute = m_retriever.getAttribute(assignable, m_params);
    // A missing or empty attribute never matches, whatever the pattern.
    if (attribute == null || attribute.isEmpty())
    {
      return false;
    }

    // A non-null info means the retriever returns a ';'-separated list, and each value is tested
    // on its own; the first value that matches decides.
    String multipleAttributeInfo = m_retriever.getMultipleAttributeInfo();
    if (multipleAttributeInfo == null)
    {
      return isMatching(attribute);
    }
    else
    {
      if (multipleAttributeInfoCollector != null)
      {
        // if a multipleAttributeInfo exists, the attribute is a ';' separated list
        assert context != null && context.length() > 0;

        // if at least one of the values matches we return true;
        // the first matching value is stored in the collector
        for (String nextValue : attribute.split(";"))
        {
          if (isMatching(nextValue))
          {
            multipleAttributeInfoCollector.add(multipleAttributeInfo + ": " + nextValue + " [" + context + "]");
            return true;
          }
        }
      }
      else
      {
        // same as above, but this time without context and the additional matching string
        for (String nextValue : attribute.split(";"))
        {
          if (isMatching(nextValue))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public final boolean matches(IAssignableToArtifact assignable)
  {
    assert assignable != null;
    // The empty context is allowed here only because no collector is passed; the collector branch
    // asserts a non-empty context.
    return matches(assignable, "", null);
  }

  public final IAssignableAttributeRetriever getRetriever()
  {
    return m_retriever;
  }

  @Override
  public final boolean isStrong()
  {
    return m_isStrong;
  }

  @Override
  public boolean isOptional()
  {
    return m_isOptional;
  }

  public final String[] getParams()
  {
    // A copy is returned so callers cannot change the parameters this filter passes to the
    // retriever.
    return m_params == null ? null : Arrays.copyOf(m_params, m_params.length);
  }

  @Override
  public final String getOriginalPattern()
  {
    return m_originalPattern;
  }

  @Override
  public String[] getLastCaptureGroups()
  {
    return CustomPattern.NO_MATCH;
  }

  @Override
  public AssignableFilter clone()
  {
    return (AssignableFilter) super.clone();
  }
}
