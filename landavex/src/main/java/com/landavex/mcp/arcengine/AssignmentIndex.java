/*
 * Keeps lookups between elements and the artifacts, connectors and interfaces they are assigned
 * to, in both directions, and answers queries on them. The constructor indexes every declared
 * artifact by name by walking the architecture file's artifact tree. The assignTo methods then
 * fill paired forward and reverse maps, and addUnassigned records elements with no artifact.
 * Queries read only these maps, so they reflect just the assignments made before the call.
 * getReachables combines unassigned elements, the artifact's own subtree and interfaces its
 * connectors can access into one set of filter names.
 */
package com.landavex.mcp.arcengine;

import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.Connector;
import com.landavex.mcp.arcengine.model.IArchitectureFilterNameProvider;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.Interface;
import com.landavex.mcp.arcengine.result.ArtifactAssignment;
import com.landavex.mcp.arcengine.result.Assignment;
import com.landavex.mcp.arcengine.result.ConnectorOrInterfaceAssignment;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AssignmentIndex {

  private final ArchitectureFile m_architectureFile;

  private final Map<IAssignableToArtifact, List<Interface>> m_interfaceAssignments;
  private final Map<IAssignableToArtifact, List<Connector>> m_connectorAssignments;
  /**
   * Holds one artifact per element; assigning an element again replaces its entry here.
   */
  private final Map<IAssignableToArtifact, Artifact> m_artifactAssignments;
  /**
   * Keyed by filter name, so a later assignment of an element with the same filter name replaces
   * the earlier artifact.
   */
  private final Map<String, Artifact> m_filterNameToArtifact;
  private final Map<Artifact, List<IAssignableToArtifact>> m_artifactToAssignable;
  private final Map<Connector, List<IAssignableToArtifact>> m_connectorToAssignable;
  private final Map<Interface, List<IAssignableToArtifact>> m_interfaceToAssignable;

  /**
   * Artifact name to artifact; holds the declared artifacts found at construction and each
   * artifact passed to assignToArtifact, and is what getAssignedElements looks names up in.
   */
  private final Map<String, Artifact> m_artifactMap;

  /**
   * Filled only through addUnassigned; getReachables treats these elements as reachable from
   * anywhere.
   */
  private final Set<IAssignableToArtifact> m_unassignedElements;

  public AssignmentIndex(final ArchitectureFile architectureFile) {
    m_interfaceAssignments = new THashMap<>();
    m_connectorAssignments = new THashMap<>();
    m_artifactAssignments  = new THashMap<>();
    m_filterNameToArtifact = new THashMap<>();
    m_artifactToAssignable = new THashMap<>();
    m_connectorToAssignable = new THashMap<>();
    m_interfaceToAssignable = new THashMap<>();
    m_artifactMap = new THashMap<>();
    m_unassignedElements = new THashSet<>();
    m_architectureFile = architectureFile;
    // Must run after m_artifactMap is created, since registration writes into it.
    registerDeclaredArtifacts(architectureFile.getChildren(Artifact.class));
  }

  /**
   * Depth-first over the whole tree; if two artifacts share a name, the one visited later wins.
   */
  private void registerDeclaredArtifacts(final Collection<Artifact> nextLevel) {
    for(final var artifact : nextLevel) {
      m_artifactMap.put(artifact.getName(), artifact);
      registerDeclaredArtifacts(artifact.getChildren(Artifact.class));
    }
  }

  public ArchitectureFile getArchitectureFile() {
    return m_architectureFile;
  }

  /**
   * Lists are appended to without a duplicate check, so assigning the same pair twice stores it
   * twice in both directions.
   */
  public void assignToConnector(final IAssignableToArtifact assignable, final Connector connector) {
    m_connectorAssignments
      .computeIfAbsent(assignable, k -> new ArrayList<>())
      .add(connector);
    m_connectorToAssignable
      .computeIfAbsent(connector, k -> new ArrayList<>())
      .add(assignable);
  }

  public void assignToInterface(final IAssignableToArtifact assignable, final Interface iface) {
    m_interfaceAssignments
      .computeIfAbsent(assignable, k -> new ArrayList<>())
      .add(iface);
    m_interfaceToAssignable
      .computeIfAbsent(iface, k -> new ArrayList<>())
      .add(assignable);
  }

  /**
   * Updates four maps so that element, filter name and artifact name lookups agree for this
   * assignment.
   */
  public void assignToArtifact(final IAssignableToArtifact assignable, final Artifact artifact) {
    m_artifactAssignments.put(assignable, artifact);
    m_filterNameToArtifact.put(assignable.getArchitectureFilterName(), artifact);
    m_artifactToAssignable
      .computeIfAbsent(artifact, k -> new ArrayList<>())
      .add(assignable);
    m_artifactMap.put(artifact.getName(), artifact);
  }

  public Artifact getArtifactForFilterName(final String filterName) {
    return m_filterNameToArtifact.get(filterName);
  }

  public List<Artifact> emptyLeafArtifacts() {
    final var result = new ArrayList<Artifact> ();
    collectEmptyLeaves(m_architectureFile.getChildren(Artifact.class), result);
    return result;
  }

  /**
   * Artifacts with child artifacts are only descended into and are never reported themselves. A
   * leaf is reported when nothing is assigned to it and it is neither optional nor deprecated. For
   * example, parent A with an unassigned, non-optional leaf B yields B but not A.
   */
  private void collectEmptyLeaves(final Collection<Artifact> artifacts,
      final List<Artifact> result) {
    for (final var artifact : artifacts) {
      final var children = artifact.getChildren(Artifact.class);
      if (!children.isEmpty()) {
        collectEmptyLeaves(children, result);
        continue;
      }
      final var assigned = m_artifactToAssignable.getOrDefault(artifact, Collections.emptyList());
      if (assigned.isEmpty() && !artifact.isOptional() && !artifact.isDeprecated())
        result.add(artifact);
    }

  }

  /**
   * Returns null for an element with no artifact, even if it has connector or interface
   * assignments.
   */
  public Assignment getAssignmentOf(final IAssignableToArtifact elementToFind) {
    final var art = m_artifactAssignments.get(elementToFind);
    if (art == null) {
      return null;
    }
    return new Assignment(
      elementToFind,
      art,
      m_connectorAssignments.getOrDefault(elementToFind, List.of()),
      m_interfaceAssignments.getOrDefault(elementToFind, List.of()));
  }

  public void addUnassigned(final IAssignableToArtifact assignable) {
    m_unassignedElements.add(assignable);
  }

  /**
   * Each artifact's filter names are sorted; the order of artifacts follows iteration over
   * m_artifactToAssignable, which is a hash map.
   */
  public Map<Artifact, List<String>> deprecatedArtifactsInUse() {
    final var deprecatedInUse = new LinkedHashMap<Artifact, List<String>>();
    for (final var entry : m_artifactToAssignable.entrySet()) {
      if (!entry.getKey().isDeprecated() || entry.getValue().isEmpty()) {
        continue;
      }
      deprecatedInUse.put(entry.getKey(), entry.getValue().stream()
        .map(IArchitectureFilterNameProvider::getArchitectureFilterName)
        .sorted()
        .toList());
    }
    return deprecatedInUse;
  }

  public boolean isAssignedToDeprecatedArtifact(final IAssignableToArtifact assignable) {
    final var artifact = m_artifactAssignments.get(assignable);
    return artifact != null && artifact.isDeprecated();
  }

  /**
   * Returns null for an unknown name. Connectors and interfaces with nothing assigned still
   * appear, with empty name lists.
   */
  public ArtifactAssignment getAssignedElements(final String artifactFQN) {
    final var artifact = m_artifactMap.get(artifactFQN);
    final var connectorInformation = new ArrayList<ConnectorOrInterfaceAssignment>();
    final var interfaceInformation = new ArrayList<ConnectorOrInterfaceAssignment>();
    if (artifact == null) {
      return null;
    }
    final var assignables = m_artifactToAssignable.getOrDefault(artifact, Collections.emptyList());
    final var assignedToArtifact = assignables.stream().map(s -> s.getArchitectureFilterName()).toList();
    for (final var conn : artifact.getConnectors()) {
      var assignedToConnector = m_connectorToAssignable.get(conn);
      if (assignedToConnector == null) {
        assignedToConnector = Collections.emptyList();
      }
      final var assignedFilterNames = assignedToConnector.stream().map(a -> a.getArchitectureFilterName())
        .collect(Collectors.toList());
      final var ca = new ConnectorOrInterfaceAssignment(conn.getShortName(), assignedFilterNames);
      connectorInformation.add(ca);
    }
    for (final var iface : artifact.getInterfaces()) {
      var assignedToInterface = m_interfaceToAssignable.get(iface);
      if (assignedToInterface == null) {
        assignedToInterface = Collections.emptyList();
      }
      final var assignedFilterNames = assignedToInterface.stream().map(a -> a.getArchitectureFilterName())
        .collect(Collectors.toList());
      final var ca = new ConnectorOrInterfaceAssignment(iface.getShortName(), assignedFilterNames);
      interfaceInformation.add(ca);
    }
    return new ArtifactAssignment(
      artifact.getName(),
      assignedToArtifact,
      connectorInformation,
      interfaceInformation);
  }

  /**
   * The result is a set, so an element reachable by several routes is listed once; external
   * elements are left out on every route.
   */
  public Collection<String> getReachables(final Assignment assignment) {
    // Elements that are not assigned to any artifact are accessible from anywhere
    // in the sense of the architecture specification
    final Set<String> result = new HashSet<>(m_unassignedElements
      .stream()
      .filter(a -> !a.isExternal())
      .map(a -> a.getArchitectureFilterName())
      .toList());

    // Get all elements accessible by the containing artifact
    for (final var entry : m_artifactToAssignable.entrySet()) {
      // Compares by identity and includes artifacts below the assignment's artifact, so elements
      // in nested artifacts count as internal.
      if (entry.getKey() == assignment.artifact() ||
        entry.getKey().hasAsParent(assignment.artifact(), false)) {
        addInternal(entry.getValue(), result);
      }
    }

    // Get all other accessible elements through connectors
    for (final var conn : assignment.connectors()) {
      // Each connector is checked against every interface that has assignments; interfaces with
      // none are not in this map and add nothing.
      for (final var entry : m_interfaceToAssignable.entrySet()) {
        if (conn.canAccess(entry.getKey())) {
          addInternal(entry.getValue(), result);
        }
      }
    }

    return result;
  }

  /**
   * Skips external elements and adds the filter names of the rest to the shared result set.
   */
  private static void addInternal(final List<IAssignableToArtifact> list, final Set<String> result) {
    for (final var reachable : list) {
      if (!reachable.isExternal()) {
        result.add(reachable.getArchitectureFilterName());
      }
    }
  }
}
