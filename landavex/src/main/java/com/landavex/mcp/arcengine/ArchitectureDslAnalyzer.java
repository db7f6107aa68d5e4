package com.landavex.mcp.arcengine;

import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.ArchitectureFilterNameRetriever;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.Connector;
import com.landavex.mcp.arcengine.model.IAssignableAttributeRetriever;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.IBaseDirectory;
import com.landavex.mcp.arcengine.model.IClearableArchitectureElement;
import com.landavex.mcp.arcengine.model.Interface;
import com.landavex.mcp.arcengine.model.UnassignedExternal;
import com.landavex.mcp.arcengine.model.UnassignedInternal;
import com.landavex.mcp.arcengine.parser.ArchitectureFileLoader;
import com.landavex.mcp.arcengine.parser.ArchitectureProvider;
import com.landavex.mcp.arcengine.parser.IErrorSink;
import com.landavex.mcp.arcengine.result.ArtifactAssignment;
import com.landavex.mcp.arcengine.result.ArtifactAssignmentPerFile;
import com.landavex.mcp.arcengine.result.Assignment;
import com.landavex.mcp.arcengine.result.DependencyCheckResult;
import com.landavex.mcp.arcengine.result.EndpointAssignment;
import com.landavex.mcp.arcengine.result.PerFileVerdict;
import com.landavex.mcp.arcengine.result.ResolvedEndpointWithAssignable;
import com.landavex.mcp.arcengine.result.VerdictStatus;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Provides component assignment and dependency checking for component/architecture files.
 * Provides assignment of elements to connectors / interfaces and to artifacts and
 * the dependency check between two elements according to component/architecture rules.
 */
public final class ArchitectureDslAnalyzer extends ArchitectureProvider {

  /**
   * Retrievers keyed by their own name; getDefaultRetrieverName must match a key registered here.
   */
  private final Map<String, IAssignableAttributeRetriever> m_assignableAttributeRetrievers = new THashMap<>();

  /**
   * One index per file assigned by assignComponents. A file with no entry is treated as having no
   * assignments by getAssignment, locateFqn and checkProposedDependency.
   */
  private final Map<ArchitectureFile, AssignmentIndex> m_assignmentIndexMap = new THashMap<>();

  /**
   * Creates a new analyzer and registers its attribute retrievers.
   */
  public ArchitectureDslAnalyzer() {
    List<IAssignableAttributeRetriever> retrievers = List.of(new ArchitectureFilterNameRetriever());
    for (IAssignableAttributeRetriever next : retrievers) {
      IAssignableAttributeRetriever previous = m_assignableAttributeRetrievers.put(next.getName(), next);
      // Two retrievers sharing a name would let the later one silently replace the earlier one in
      // the map.
      assert previous == null : "Duplicate attribute retriever: " + next;
    }
  }

  @Override
  public String getDefaultRetrieverName() {
    return "ArchitectureFilterName";
  }

  @Override
  public IAssignableAttributeRetriever getAttributeRetriever(String name) {
    return m_assignableAttributeRetrievers.get(name);
  }

  public void compile(ArchitectureFile file, IErrorSink errorSink) {
    ArchitectureFileLoader loader = new ArchitectureFileLoader(
            file.getParent(IBaseDirectory.class), this, errorSink);
    // A file already loaded is cleared first so reloading does not add to the previous model.
    if (file.modelLoaded()) {
      file.clear(false);
    }
    loader.loadArchitectureFile(file);
  }

  /**
   * Feeds an element in a specific component/architecture file by checking to
   * which artifact in that file it belongs.
   *
   * @param architectureFile current component/architecture file
   * @param assignable       Assignable which should be assigned
   * @return Assignment
   */
  private Assignment feedComponent(ArchitectureFile architectureFile, IAssignableToArtifact assignable) {
    assert architectureFile != null : "Parameter 'architectureFile' of method 'feedComponent' must not be null";
    assert assignable != null : "Parameter 'assignable' of method 'feedComponent' must not be null";
    assert assignable.isNew() : "Parameter 'assignable' must be new";

    // Artifacts are offered the element in priority order, and the first match wins, so
    // lower-priority artifacts never see an element that a higher one accepted.
    for (Artifact consumer : architectureFile.getArtifactsByPriority()) {
      Artifact.Match match = consumer.offerComponent(assignable);
      if (match == null) {
        continue;
      }
      Artifact finalOwner = match.getFinalOwner();
      List<Connector> connectors = new ArrayList<>();
      List<Interface> interfaces = new ArrayList<>();
      finalOwner.assignComponent(assignable, new Artifact.IAssignmentObserver() {
        @Override
        public void assignedToConnector(Connector connector, IAssignableToArtifact assignable) {
          connectors.add(connector);
        }

        @Override
        public void assignedToInterface(Interface iface, IAssignableToArtifact assignable) {
          interfaces.add(iface);
        }
      });
      return new Assignment(assignable, finalOwner, connectors, interfaces);
    }
    return null;
  }

  /**
   * Feeds an element in a specific component/architecture file by checking to which artifact in that file it belongs
   *
   * @param architectureFile current component/architecture file
   * @param element          model element which should be assigned
   * @param assignmentIndex  Data structure which stores assignments of components to artifacts, connectors, interfaces
   */
  private void feedComponent(ArchitectureFile architectureFile, IAssignableToArtifact element,
                             AssignmentIndex assignmentIndex) {
    assert architectureFile != null : "Parameter 'architectureFile' of method 'feedComponent' must not be null";
    assert element != null : "Parameter 'element' of method 'feedComponent' must not be null";
    assert assignmentIndex != null : "Parameter 'assignmentIndex' of method 'feedComponent' must not be null";
    for (Artifact consumer : architectureFile.getArtifactsByPriority()) {
      Artifact.Match match = consumer.offerComponent(element);
      if (match != null) {
        Artifact finalOwner = match.getFinalOwner();
        finalOwner.assignComponent(element, new Artifact.IAssignmentObserver() {
          @Override
          public void assignedToConnector(Connector connector, IAssignableToArtifact assignable) {
            assignmentIndex.assignToConnector(assignable, connector);
          }

          @Override
          public void assignedToInterface(Interface iface, IAssignableToArtifact assignable) {
            assignmentIndex.assignToInterface(assignable, iface);
          }
        });
        // Recorded after assignComponent, so the connector and interface callbacks for the element
        // reach the index before its artifact does.
        assignmentIndex.assignToArtifact(element, finalOwner);
        return;
      }
    }
    assignmentIndex.addUnassigned(element);
  }

  /**
   * Returns all unassigned internal elements.
   *
   * @param architectureFile the data structure for which the unassigned internal elements are returned. must not be null
   * @return a list with all unassigned internal elements.
   */
  public Collection<IAssignableToArtifact> getUnassignedInternalComponents(ArchitectureFile architectureFile) {
    assert architectureFile != null : "Parameter 'architectureFile' of method 'getUnassignedInternalComponents' must not be null";
    return architectureFile.getUniqueExistingChild(UnassignedInternal.class).getAssignedElements();
  }

  /**
   * Returns all unassigned external elements.
   *
   * @param architectureFile the data structure for which the unassigned external elements are returned. Must not be null
   * @return a list with all unassigned external elements.
   */
  public Collection<IAssignableToArtifact> getUnassignedExternalComponents(ArchitectureFile architectureFile) {
    assert architectureFile != null : "Parameter 'architectureFile' of method 'getUnassignedExternalComponents' must not be null";
    return architectureFile.getUniqueExistingChild(UnassignedExternal.class).getAssignedElements();
  }

  /**
   * Clears the assignments of the given {@link ArchitectureFile}.
   *
   * @param architectureFile architectureFile to be cleared. Must not be null
   */
  void clearAssignments(ArchitectureFile architectureFile) {
    assert architectureFile != null : "Parameter 'architectureFile' of method 'clearAssignments' must not be null";
    architectureFile.clear(true);
  }

  /**
   * Clears the assignment information and the deprecation/violation flags of all available architecture files.
   * The clearable elements of all available files are cleared if {@code resetChecked} is set (keeping their checked
   * state), otherwise only those of the checked files.
   *
   * @param resetChecked if true then the clearable elements of all available files are cleared.
   * @return the list with all checked component files.
   */
  private List<ArchitectureFile> resetComponentAssignment(boolean resetChecked) {
    List<ArchitectureFile> available = getAvailableArchitectureFiles();
    List<ArchitectureFile> checked = new ArrayList<>();
    for (ArchitectureFile nextAvailable : available) {
      nextAvailable.clear(true);
      nextAvailable.setHasDeprecations(false);
      nextAvailable.setHasViolations(false);
      if (nextAvailable.isChecked()) {
        checked.add(nextAvailable);
      }
    }

    if (resetChecked) { // reset all available ones, restoring their checked state
      for (ArchitectureFile nextAvailable : available) {
        // The checked state is captured before clearing the children so it can be written back
        // afterwards.
        boolean isChecked = checked.contains(nextAvailable);
        nextAvailable.getChildren(IClearableArchitectureElement.class).forEach(IClearableArchitectureElement::clear);
        nextAvailable.checked(isChecked);
      }
    } else { // reset only the checked ones
      for (ArchitectureFile nextArchitectureFile : checked) {
        nextArchitectureFile.getChildren(IClearableArchitectureElement.class).forEach(IClearableArchitectureElement::clear);
      }
    }
    return checked;
  }

  /**
   * Assigns the given assignable elements to all checked component rule files.
   * All previously stored assignment indexes are removed first.
   *
   * @param checked            the list of all checked rule files
   * @param assignableElements all current components which should be assigned to
   *                           artifacts.
   */
  public void reassignComponents(List<ArchitectureFile> checked, Collection<? extends IAssignableToArtifact> assignableElements) {
    assert checked != null && !checked.isEmpty() : "Parameter 'checked' of method 'reassignComponents' must not be null and not be empty";
    assert assignableElements != null : "Parameter 'assignableElements' of method 'reassignComponents' must not be null";
    // Discards the indexes of files not in 'checked' as well, unlike assignComponents, which keeps
    // them.
    m_assignmentIndexMap.clear();
    assignComponents(checked, assignableElements);
  }

  /**
   * Assigns the given assignable elements to all checked component rule files. Each checked file gets a new assignment
   * index; indexes of other files are kept.
   *
   * @param checked            contains all checked components
   * @param assignableElements all current components which should be assigned to artifacts.
   */
  public void assignComponents(List<ArchitectureFile> checked, Collection<? extends IAssignableToArtifact> assignableElements) {
    assert checked != null && !checked.isEmpty() : "Parameter 'checked' of method 'assignComponents' must not be null and not be empty";
    assert assignableElements != null : "Parameter 'assignableElements' of method 'assignComponents' must not be null";

    for (ArchitectureFile nextArchitectureFile : checked) {
      AssignmentIndex assignmentIndex = new AssignmentIndex(nextArchitectureFile);
      m_assignmentIndexMap.put(nextArchitectureFile, assignmentIndex);
      for (IAssignableToArtifact nextElement : assignableElements) {
        feedComponent(nextArchitectureFile, nextElement, assignmentIndex);
      }
    }
    // Retrievers are reset, and artifacts told assignment is finished, only after every element
    // has been fed to every checked file.
    m_assignableAttributeRetrievers.values().forEach(IAssignableAttributeRetriever::reset);
    for (ArchitectureFile nextArchitectureFile : checked) {
      nextArchitectureFile.getChildren(Artifact.class).forEach(Artifact::assignmentFinished);
    }
  }

  private Assignment getAssignment(ArchitectureFile file, IAssignableToArtifact assignable,
                                   AssignmentIndex assignmentIndex) {
    // A new element is assigned ad hoc instead of being looked up, since it was not present when
    // the index was built.
    if (assignable.isNew()) {
      return feedComponent(file, assignable);
    }
    return assignmentIndex.getAssignmentOf(assignable);
  }

  /**
   * Returns the assignment of the given assignable in the given file.
   *
   * @param file       the file in which the assignment should be found
   * @param assignable the element for which the assignment is needed.
   * @return the found assignment or null, if the file has no assignments or the element is not assigned. In case of a
   * new component, the assignment is created!
   */
  public Assignment getAssignment(ArchitectureFile file, IAssignableToArtifact assignable) {
    AssignmentIndex assignmentIndex = m_assignmentIndexMap.get(file);
    return assignmentIndex != null ? getAssignment(file, assignable, assignmentIndex) : null;
  }


  /**
   * Checks a proposed dependency from {@code fromElement} to {@code toElement} against the architecture rules in this file.
   *
   * @param file        current checked architecture file
   * @param index       Data structure which stores assignments of components to artifacts, connectors, interfaces
   * @param fromElement proposed dependency source
   * @param toElement   proposed dependency target
   * @return the verdict
   */
  private PerFileVerdict check(ArchitectureFile file, AssignmentIndex index,
                               ResolvedEndpointWithAssignable fromElement,
                               ResolvedEndpointWithAssignable toElement) {
    // Outcome order: any deprecated endpoint denies, then same artifact or a nested target allows,
    // then connector/interface routing decides. If either endpoint is unassigned the result is
    // UNCONSTRAINED.
    Assignment fromAssignment = getAssignment(file, fromElement.assignable(), index);
    Assignment toAssignment = getAssignment(file, toElement.assignable(), index);

    // Deprecated elements take priority over all other results, also for unassigned endpoints.
    VerdictStatus status = null;
    EndpointAssignment fromEndpointAssignment = null;
    EndpointAssignment toEndpointAssignment = null;

    if (fromAssignment != null && fromAssignment.isDeprecated()) {
      if (toAssignment != null && toAssignment.isDeprecated()) {
        status = VerdictStatus.DENIED_BY_BOTH_DEPRECATED;
        fromEndpointAssignment = new EndpointAssignment(fromAssignment.artifact().getName(), null);
        toEndpointAssignment = new EndpointAssignment(toAssignment.artifact().getName(), null);
      } else {
        fromEndpointAssignment = new EndpointAssignment(fromAssignment.artifact().getName(), null);
        toEndpointAssignment = toAssignment != null ? new EndpointAssignment(toAssignment.artifact().getName(), null) : EndpointAssignment.UNASSIGNED;
        status = VerdictStatus.DENIED_BY_FROM_DEPRECATED;
      }
    } else if (toAssignment != null && toAssignment.isDeprecated()) {
      fromEndpointAssignment = fromAssignment != null ? new EndpointAssignment(fromAssignment.artifact().getName(), null) : EndpointAssignment.UNASSIGNED;
      toEndpointAssignment = new EndpointAssignment(toAssignment.artifact().getName(), null);
      status = VerdictStatus.DENIED_BY_TO_DEPRECATED;
    }
    if (status != null) {
      return new PerFileVerdict(file.getIdentifyingPath(), status, fromEndpointAssignment, toEndpointAssignment);
    }

    if (fromAssignment != null && toAssignment != null) {
      // Dependencies within the same artifact are always allowed.
      if (fromAssignment.artifact() == toAssignment.artifact()) {
        fromEndpointAssignment = new EndpointAssignment(fromAssignment.artifact().getName(), null);
        toEndpointAssignment = new EndpointAssignment(toAssignment.artifact().getName(), null);
        return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.ALLOWED, fromEndpointAssignment, toEndpointAssignment);
      }
      // Allowed when the target's artifact is nested inside the source's artifact.
      if (toAssignment.artifact().hasAsParent(fromAssignment.artifact(), false)) {
        fromEndpointAssignment = new EndpointAssignment(fromAssignment.artifact().getName(), null);
        toEndpointAssignment = new EndpointAssignment(toAssignment.artifact().getName(), null);
        return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.ALLOWED, fromEndpointAssignment, toEndpointAssignment);
      }
      // Without a connector on the source or an interface on the target no route can exist. This
      // check also ensures the getFirst calls below cannot fail on an empty list.
      if (fromAssignment.connectors().isEmpty() || toAssignment.interfaces().isEmpty()) {
        fromEndpointAssignment = new EndpointAssignment(fromAssignment.artifact().getName(), null);
        toEndpointAssignment = new EndpointAssignment(toAssignment.artifact().getName(), null);
        return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.DENIED_NO_ROUTE, fromEndpointAssignment, toEndpointAssignment);
      }
      for (Connector connector : fromAssignment.connectors()) {
        for (Interface iface : toAssignment.interfaces()) {
          // the first connector of the source that can access an interface of the target allows the dependency
          if (connector.canAccess(iface)) {
            return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.ALLOWED,
                    new EndpointAssignment(fromAssignment.artifact().getName(), connector.getShortName()),
                    new EndpointAssignment(toAssignment.artifact().getName(), iface.getShortName()));
          }
        }
      }
      // When no pair matches, the first connector and first interface are only reported; they are
      // not the cause of the denial.
      return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.DENIED_BY_RULES,
              new EndpointAssignment(fromAssignment.artifact().getName(), fromAssignment.connectors().getFirst().getShortName()),
              new EndpointAssignment(toAssignment.artifact().getName(), toAssignment.interfaces().getFirst().getShortName()));
    }
    // One or both endpoints have no artifact in this file, so its rules neither allow nor deny the
    // dependency.
    return new PerFileVerdict(file.getIdentifyingPath(), VerdictStatus.UNCONSTRAINED, EndpointAssignment.UNASSIGNED, EndpointAssignment.UNASSIGNED);
  }

  /**
   * Method to resolve the containing artifact of the given fqn. Returns null if the fqn was not (yet) assigned successfully
   *
   * @param arcFile    the architecture file for which the fqn should be resolved. Must not be null
   * @param assignable the element for which the fqn should be resolved. Must not be null
   * @return the containing artifact or null
   */
  public Artifact locateFqn(ArchitectureFile arcFile, IAssignableToArtifact assignable) {
    if (assignable.isNew()) {
      Assignment assignment = feedComponent(arcFile, assignable);
      return assignment != null ? assignment.artifact() : null;
    } else {
      AssignmentIndex index = m_assignmentIndexMap.get(arcFile);
      // Existing elements are looked up by their architecture filter name, not by the element
      // itself.
      return index != null ? index.getArtifactForFilterName(assignable.getArchitectureFilterName()) : null;
    }
  }

  /**
   * Returns the following architecture-rule warnings, sorted.
   * <ul>
   * <li>A leaf artifact which does not match any component: every rule referring to such an artifact is inert.</li>
   * <li>A deprecated artifact which still holds components: dependencies into them are denied like any other dependency
   * to an unrouted target, unless a {@code connect to <deprecated-artifact>} rule still names it, in which case nothing
   * else reports the remaining work.</li>
   * </ul>
   */
  public List<String> architectureWarnings() {
    List<String> warnings = new ArrayList<>();

    for (Map.Entry<ArchitectureFile, AssignmentIndex> entry : m_assignmentIndexMap.entrySet()) {
      String arcFile = entry.getKey().getIdentifyingPath();
      for (Artifact artifact : entry.getValue().emptyLeafArtifacts()) {
        warnings.add("Artifact '" + artifact.getName() + "' (" + arcFile
                + ") matches no component, so every rule referring to it is inert. "
                + "Check its include patterns against the componentIds the scan produced — "
                + "or mark it 'optional' if it is meant to be empty for now.");
      }
      // map order is irrelevant: the strings are sorted below.
      entry.getValue().deprecatedArtifactsInUse().forEach((artifact, components) ->
              warnings.add(deprecationWarning(artifact, components, arcFile)));
    }

    warnings.sort(String::compareTo);
    return warnings;
  }

  private static String deprecationWarning(Artifact artifact, List<String> components, String arcFile) {
    List<String> examples = components.stream().limit(3).toList();
    // For example, 5 components gives 3 examples followed by ", and 2 more".
    String more = components.size() > examples.size() ? ", and " + (components.size() - examples.size()) + " more" : "";
    return "Deprecated artifact '" + artifact.getName() + "' (" + arcFile
            + ") still holds " + components.size() + " component(s): " + examples + more
            + ", which are the unfinished part of the deprecation. "
            + "Dependencies into them are denied like any other unrouted dependency — "
            + "UNLESS a 'connect to " + artifact.getName() + "' still names it, which a migration usually leaves in place while it "
            + "runs, and in that case nothing else reports the work that is left. "
            + "Move them to their replacement artifact; the deprecation is done when this one is empty.";
  }


  /**
   * Returns the assignment information of the given artifact for each architecture file.
   * Files in which no {@link ArtifactAssignment} exists for the artifact {@code fqn} are left out.
   *
   * @param artifactFqn the fqn of the artifact for which the assignments should be returned
   * @return the assignments per architecture file
   */
  public List<ArtifactAssignmentPerFile> listArtifactComponents(String artifactFqn) {
    List<ArtifactAssignmentPerFile> results = new ArrayList<>();
    for (Map.Entry<ArchitectureFile, AssignmentIndex> entry : m_assignmentIndexMap.entrySet()) {
      ArtifactAssignment assignment = entry.getValue().getAssignedElements(artifactFqn);
      if (assignment != null) {
        results.add(new ArtifactAssignmentPerFile(entry.getKey().getIdentifyingPath(), assignment));
      }
    }
    return results;
  }

  /**
   * Checks a dependency between the given resolved endpoints against the architecture
   * rules of all /checked/ architecture files and classifies the result as
   * a {@link DependencyCheckResult}.
   *
   * @param from the source endpoint and its component assignment
   * @param to   the target endpoint and its component assignment
   * @return the result
   */
  public DependencyCheckResult checkProposedDependency(ResolvedEndpointWithAssignable from, ResolvedEndpointWithAssignable to) {
    List<PerFileVerdict> verdicts = new ArrayList<>();

    for (Map.Entry<ArchitectureFile, AssignmentIndex> entry : m_assignmentIndexMap.entrySet()) {
      ArchitectureFile architectureFile = entry.getKey();
      AssignmentIndex assignmentIndex = entry.getValue();
      verdicts.add(check(architectureFile, assignmentIndex, from, to));
    }


    // Legal only if every file's verdict is legal. With no indexes, allMatch on an empty stream
    // gives true.
    return new DependencyCheckResult(verdicts.stream().allMatch(PerFileVerdict::legal), from.endpoint(), to.endpoint(), verdicts);
  }

  /**
   * Returns all artifacts, connectors, interfaces that are reachable from the path of
   * the given assignment within a rule file.
   *
   * @param arcFile    the rule file for which reachables should be returned.must not be null
   * @param assignment the assignment of the model element for which the reachables
   *                   should be returned. must not be null.
   * @return the names of all reachable ASSIGNED artifacts, connectors & interface in that rule file.
   */
  public Collection<String> getReachableElements(ArchitectureFile arcFile, Assignment assignment) {
    AssignmentIndex index = m_assignmentIndexMap.get(arcFile);
    // Assumes assignComponents has already built an index for arcFile; the map lookup result is
    // used directly.
    return index.getReachables(assignment);
  }
}
