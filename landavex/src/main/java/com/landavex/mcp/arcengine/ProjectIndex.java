/*
 * Looks up source files by architecture filter name or by fully qualified name, using two separate
 * maps filled by addComponent and mapFqnToComponent. Registering a component in one map does not
 * add it to the other.
 */
package com.landavex.mcp.arcengine;

import com.landavex.mcp.arcengine.model.ExternalSourceFile;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.InternalSourceFile;

import gnu.trove.map.hash.THashMap;

import java.util.Collection;
import java.util.Map;

public class ProjectIndex {

  private final Map<String, InternalSourceFile> m_fqnToComponent;
  private final Map<String, InternalSourceFile> m_filterNameToSourceMap;

  public ProjectIndex() {
    m_fqnToComponent = new THashMap<>();
    m_filterNameToSourceMap = new THashMap<>();
 }

  public void addComponent(final InternalSourceFile component) {
    m_filterNameToSourceMap.put(component.getArchitectureFilterName(), component);
  }

  public void mapFqnToComponent(final String fqn, final InternalSourceFile component) {
    m_fqnToComponent.put(fqn, component);
  }

  /**
   * An unknown name never yields null: a new element is built, external when the name starts with
   * "External/", internal otherwise. It is not stored, so each call for that name returns a new
   * object.
   */
  public IAssignableToArtifact getComponentByFilterName(final String filterName) {
    IAssignableToArtifact result = m_filterNameToSourceMap.get(filterName);
    if (result == null) {
      if (filterName.startsWith("External/")) {
        result = new ExternalSourceFile(filterName);
      }
      else {
        result = new InternalSourceFile(filterName);
      }
    }
    return result;
  }

  /**
   * Unlike the filter-name lookup, returns null for an unknown name.
   */
  public IAssignableToArtifact getComponentByFqn(final String fqn) {
    return m_fqnToComponent.get(fqn);
  }

  public Collection<InternalSourceFile> getSourceFiles() {
    return m_filterNameToSourceMap.values();
  }
}
