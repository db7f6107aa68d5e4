/*
 * A filter that matches every input string but still counts each match, passing "**" as its
 * pattern to the base filter, optionally with capture groups.
 */
package com.landavex.mcp.arcengine.model;

public final class AcceptsAllFilter extends AssignableFilter {

  public AcceptsAllFilter(final IAssignableAttributeRetriever attributeRetriever, final int lineNumber) {
    super(attributeRetriever, false, false, "**", null, lineNumber);
  }

  public AcceptsAllFilter(
    final IAssignableAttributeRetriever attributeRetriever,
    final String[] captureGroups, final int lineNumber) {
    super(attributeRetriever, false, false, "**", captureGroups, lineNumber);
  }

  @Override
  protected boolean isMatching(final String toBeMatched) {
    m_matchingCount++;
    return true;
  }
}
