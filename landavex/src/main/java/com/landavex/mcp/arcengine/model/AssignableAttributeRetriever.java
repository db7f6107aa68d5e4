/*
 * Base for retrievers that compute a string attribute of an assignable for filters to match.
 * Subclasses override computeAttributeForComponent and may cache per-element values in two lazily
 * created maps, which reset() discards. createAttribute turns those values into the ';'-separated
 * form that AssignableFilter splits when a retriever reports multiple-attribute info.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.StringUtility;

import gnu.trove.map.hash.THashMap;

import java.util.Map;
import java.util.Set;

public abstract class AssignableAttributeRetriever<T extends NamedElement>
    implements IAssignableAttributeRetriever
{
  private Map<T, String> m_elementToDatum;
  private Map<T, Set<String>> m_elementToData;

  protected AssignableAttributeRetriever()
  {}

  @Override
  public final String getPresentationName()
  {
    return StringUtility.convertMixedCaseToHumanizedString(getShortName());
  }

  protected final Set<String> getData(T element)
  {
    assert element != null;
    return m_elementToData != null ? m_elementToData.get(element) : null;
  }

  protected final void setData(T element, Set<String> data)
  {
    assert element != null;
    assert data != null;
    if (m_elementToData == null)
    {
      m_elementToData = new THashMap<>();
    }
    // A second setData for the same element trips this assertion, whereas setDatum simply
    // overwrites.
    Set<String> previous = m_elementToData.put(element, data);
    assert previous == null;
  }

  protected final String getDatum(T element)
  {
    assert element != null;
    return m_elementToDatum != null ? m_elementToDatum.get(element) : null;
  }

  protected final void setDatum(T element, String datum)
  {
    assert element != null;
    assert datum != null;
    if (m_elementToDatum == null)
    {
      m_elementToDatum = new THashMap<>();
    }
    m_elementToDatum.put(element, datum);
  }

  /**
   * E.g. {"a", "b"} gives "a;b" in the set's iteration order; an empty set gives null, which
   * AssignableFilter treats as no match.
   */
  protected final String createAttribute(Set<String> data)
  {
    assert data != null;
    if (!data.isEmpty())
    {
      StringBuilder builder = new StringBuilder();
      for (String next : data)
      {
        builder.append(next).append(";");
      }
      builder.deleteCharAt(builder.length() - 1);
      return builder.toString();
    }
    return null;
  }

  protected final String createAttribute(String datum)
  {
    assert datum != null;
    // An empty string also maps to null, in line with the empty-set case.
    return datum.isEmpty() ? null : datum;
  }

  protected String computeAttributeForComponent(IAssignableToArtifact assignable, String[] params)
  {
    assert assignable != null;
    // Yields no attribute by default, so a filter using a subclass that does not override this
    // never matches.
    return null;
  }

  @Override
  public final String getAttribute(IAssignableToArtifact assignable, String[] params)
  {
    assert assignable != null;
    return computeAttributeForComponent(assignable, params);
  }

  @Override
  public String getBreakCharacters()
  {
    return "/";
  }

  @Override
  public int getNumberOfParameters()
  {
    return 0;
  }

  @Override
  public void reset()
  {
    // Nulls the maps so the next setData or setDatum allocates fresh ones.
    m_elementToDatum = null;
    m_elementToData = null;
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
