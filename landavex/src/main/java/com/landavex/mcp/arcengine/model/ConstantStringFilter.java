/*
 * a filter that accepts a string only when it equals the fixed text exactly, with case
 * significant, and counts each accepted match in the inherited match counter.
 */
package com.landavex.mcp.arcengine.model;

public final class ConstantStringFilter extends AssignableFilter
{
  private final String m_fixedString;

  public ConstantStringFilter(final IAssignableAttributeRetriever retriever, final String originalPattern, final String fixed, final boolean isStrong,
                              final boolean isOptional, final String[] params, final int lineNumber)
  {
    super(retriever, isStrong, isOptional, originalPattern, params, lineNumber);
    assert fixed != null && fixed.length() > 0 : "Parameter 'fixed' of method 'ConstantStringFilter' must not be empty";
    m_fixedString = fixed;
  }

  /**
   * a null input does not match because equals returns false for null, and rejections leave the
   * counter unchanged.
   */
  @Override
  protected boolean isMatching(final String toBeMatched)
  {
    if (m_fixedString.equals(toBeMatched))
    {
      m_matchingCount++;
      return true;
    }
    else
    {
      return false;
    }
  }
}
