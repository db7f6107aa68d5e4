/*
 * Combines two filters so an element matches only when both do, checking the left one first and
 * skipping the right one when the left fails. It keeps its own match count, takes line number,
 * strength and capture groups from the left filter, and describes itself by both patterns quoted
 * and joined with "and".
 */
package com.landavex.mcp.arcengine.model;

import java.util.Set;

public class AndFilter extends NamedElement implements IAssignableFilter {

  private IAssignableFilter m_leftFilter;
  private IAssignableFilter m_rightFilter;
  private int m_matchingCount;

  public AndFilter(IAssignableFilter leftFilter, IAssignableFilter rightFilter) {
    super(null);
    m_matchingCount = 0;
    m_leftFilter = leftFilter;
    m_rightFilter = rightFilter;
  }

  @Override
  public String getShortName() {
    return getOriginalPattern();
  }

  @Override
  public boolean matches(final IAssignableToArtifact assignable) {
    if (!m_leftFilter.matches(assignable)) {
      return false;
    }
    var result = m_rightFilter.matches(assignable);
    if (result) {
      ++m_matchingCount;
    }
    return result;
  }

  @Override
  public boolean matches(final IAssignableToArtifact assignable, final String attribute,
      final Set<String> multipleAttributeInfoCollector) {
    // The attribute and collector go only to the right filter; the left filter is checked with the
    // plain single-argument match.
    if (!m_leftFilter.matches(assignable))
      return false;
    var result = m_rightFilter.matches(assignable, attribute, multipleAttributeInfoCollector);
    if (result)
      ++m_matchingCount;
    return result;
  }

  /**
   * Also resets both child filters, so their counts restart together with this one.
   */
  @Override
  public void reset() {
    m_matchingCount = 0;
    m_leftFilter.reset();
    m_rightFilter.reset();
  }

  @Override
  public int getLineNumber() {
    return m_leftFilter.getLineNumber();
  }

  @Override
  public boolean isStrong() {
    return m_leftFilter.isStrong();
  }

  @Override
  public String getOriginalPattern() {
    return String.format("\"%s\" and \"%s\"", m_leftFilter.getOriginalPattern(), m_rightFilter.getOriginalPattern());
  }

  @Override
  public String[] getLastCaptureGroups() {
    return m_leftFilter.getLastCaptureGroups();
  }

  @Override
  public int getMatchingCount() {
    return m_matchingCount;
  }

  @Override
  public AndFilter clone() {
    return (AndFilter) super.clone();
  }

}
