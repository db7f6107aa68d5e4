/*
 * Models a node in a tree of artifacts that decides which artifact owns an assignable element, and
 * records stereotypes, required and referenced state, and violation flags. offerComponent walks
 * the tree top-down. It asks the children in descending priority before the artifact claims the
 * element itself, and returns a Match naming the deepest claimant. The child lists used for
 * priority order, connectors and interfaces are built lazily from getChildren and cached until
 * clear() drops them. Required status is pushed down to nested artifacts and references are pushed
 * up through required parents; processRequiredReferences later removes required artifacts that
 * were never referenced.
 */
package com.landavex.mcp.arcengine.model;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An artifact is the central building block of an architectural view.
 * Artifacts carry connectors that allow to connect them with other artifacts.
 */
public class Artifact
    extends ArchitectureElement
    implements IArchitectureElementContainer, IArtifact
{
  public enum StereoType
  {
    PUBLIC, HIDDEN, LOCAL, EXPOSED, OPTIONAL, DEPRECATED, UNRESTRICTED, RELAXED, STRICT
  }

  public static interface IVisitor
      extends NamedElement.INamedElementVisitor
  {
    void visitArtifact(Artifact element);
  }

  /**
   * Stereotype flags; the make methods only ever add to this set and nothing in this class removes
   * from it.
   */
  private final EnumSet<StereoType> m_stereoTypes;

  private final String m_className;
  private int m_priority = 0;
  private boolean m_isRequired = false;

  /**
   * Set by markAsReferenced and read by processRequiredReferences to decide whether a required
   * artifact stays in the model.
   */
  private boolean m_isReferenced = false;

  /**
   * When non-null, the artifact accepts no patterns and offerComponent treats every element as a
   * weak match.
   */
  private String m_templateClass;

  private boolean m_hasViolations;
  private boolean m_hasDeprecations;

  @SuppressWarnings("deprecation")
  private List<Connector> m_connectors;
  @SuppressWarnings("deprecation")
  private List<Interface> m_interfaces;
  /**
   * Cached child artifacts in offer order; null means not yet computed, and clear() resets it so
   * the next offer reads the children again.
   */
  private List<Artifact> m_artifactsByPriority;

  public Artifact(NamedElement parent, String name, FilePath definingFile, int line, String className)
  {
    super(parent, name, definingFile, line);
    assert definingFile != null;
    m_isRequired = false;
    // Interning lets equal class names share one String instance; null stays null.
    m_className = className == null ? className : className.intern();
    m_stereoTypes = EnumSet.noneOf(StereoType.class);
  }

  public Artifact(NamedElement parent, Artifact other)
  {
    super(parent, other);
    m_className = other.m_className;
    m_templateClass = other.m_templateClass;
    m_stereoTypes = other.m_stereoTypes;
    m_isRequired = other.m_isRequired;
    m_priority = other.m_priority;
  }

  /**
   * Splits a path at its first ':' and then on dots, e.g. "file:a.b.c" gives ["file", "a", "b",
   * "c"]; StringTokenizer skips empty segments, so "f:a..b" gives ["f", "a", "b"] and "f:" gives
   * ["f"].
   */
  public static final List<String> getArtifactPathParts(String artifactPath)
  {
    assert artifactPath != null && artifactPath.length() > 0;
    List<String> parts = new ArrayList<>(5);
    int pos = artifactPath.indexOf(':');
    // Only an assertion checks for the colon; with assertions disabled, a path without ':' makes
    // substring(0, -1) throw StringIndexOutOfBoundsException.
    assert pos != -1 : "'artifactPath' not valid: " + artifactPath;
    parts.add(artifactPath.substring(0, pos));
    String artifacts = artifactPath.substring(pos + 1);
    StringTokenizer tokenizer = new StringTokenizer(artifacts, ".");
    while (tokenizer.hasMoreElements())
    {
      parts.add(tokenizer.nextToken());
    }
    return parts;
  }

  public static String getArtifactPath(FilePath inFile, Artifact artifact)
  {
    assert inFile != null;
    assert artifact != null;
    // Joins with ':', the separator that getArtifactPathParts splits on.
    return inFile.getIdentifyingPath() + ":" + artifact.getName();
  }

  public int getPriority()
  {
    return m_priority;
  }

  public void setPriority(int priority)
  {
    m_priority = priority;
  }

  @Override
  public final boolean acceptsPatterns()
  {
    return m_templateClass == null;
  }

  @Override
  public final void markAsReferenced()
  {
    m_isReferenced = true;
    // The reference climbs to the enclosing artifact only while that parent is required, and the
    // recursion stops at the first parent that is not required.
    IArtifact parent = getParent(IArtifact.class);
    if (parent != null && parent.isRequired())
    {
      parent.markAsReferenced();
    }
  }

  public final void markAsRequired()
  {
    m_isRequired = true;
    // Required status flows downward, so every nested artifact at any depth becomes required too.
    getChildren(Artifact.class).forEach(Artifact::markAsRequired);
  }

  public void assignmentFinished()
  {
    // Only forwards the notification depth-first to nested artifacts; subclasses can override it
    // to act on their own state.
    for (Artifact child : getChildren(Artifact.class))
    {
      child.assignmentFinished();
    }
  }

  public final void setTemplateClass(String templateClass)
  {
    m_templateClass = templateClass == null ? templateClass : templateClass.intern();
  }

  public final boolean isReferenced()
  {
    return m_isReferenced;
  }

  @Override
  public final Artifact getContainer()
  {
    return this;
  }

  @Override
  public final boolean isRequired()
  {
    return m_isRequired;
  }

  public final boolean isApplied()
  {
    // Applied means the artifact was not required yet has a referencing line, and only a value
    // other than -1 counts as one.
    return !isRequired() && getReferencedFromLineNumber() != -1;
  }

  @Override
  public void clear()
  {
    // Dropping these caches makes the connector, interface and priority lists be rebuilt from the
    // current children on next use.
    m_connectors = null;
    m_interfaces = null;
    m_hasViolations = false;
    m_hasDeprecations = false;
    m_artifactsByPriority = null;
    super.clear();
  }

  @Override
  public final void prepareForExtend(FilePath definingFile, int line)
  {
    super.prepareForExtend(definingFile, line);
  }

  public final boolean isPublic()
  {
    return m_stereoTypes.contains(StereoType.PUBLIC);
  }

  public final boolean isExposed()
  {
    return m_stereoTypes.contains(StereoType.EXPOSED);
  }

  public final boolean isHidden()
  {
    return m_stereoTypes.contains(StereoType.HIDDEN);
  }

  public final boolean isLocal()
  {
    return m_stereoTypes.contains(StereoType.LOCAL);
  }

  @Override
  public final boolean isOptional()
  {
    return m_stereoTypes.contains(StereoType.OPTIONAL);
  }

  @Override
  public final boolean isDeprecated()
  {
    return m_stereoTypes.contains(StereoType.DEPRECATED);
  }

  public final boolean isUnrestricted()
  {
    return m_stereoTypes.contains(StereoType.UNRESTRICTED);
  }

  public final boolean isStrict()
  {
    return m_stereoTypes.contains(StereoType.STRICT);
  }

  public final boolean isRelaxed()
  {
    return m_stereoTypes.contains(StereoType.RELAXED);
  }

  public final void makePublic()
  {
    m_stereoTypes.add(StereoType.PUBLIC);
  }

  public final void makeHidden()
  {
    m_stereoTypes.add(StereoType.HIDDEN);
  }

  public final void makeLocal()
  {
    m_stereoTypes.add(StereoType.LOCAL);
  }

  public final void makeExposed()
  {
    m_stereoTypes.add(StereoType.EXPOSED);
  }

  public final void makeOptional()
  {
    m_stereoTypes.add(StereoType.OPTIONAL);
  }

  public final void makeDeprecated()
  {
    m_stereoTypes.add(StereoType.DEPRECATED);
    // Moves a deprecated artifact toward the end of its parent's offer order, since
    // getArtifactsByPriority sorts by descending priority; a later setPriority overwrites this
    // value.
    m_priority = -9999999;
  }

  public final void makeUnrestricted()
  {
    m_stereoTypes.add(StereoType.UNRESTRICTED);
  }

  public final void makeStrict()
  {
    m_stereoTypes.add(StereoType.STRICT);
  }

  public final void makeRelaxed()
  {
    m_stereoTypes.add(StereoType.RELAXED);
  }

  /**
   * Higher priority comes first and equal priority keeps the getChildren order; e.g. children
   * A(0), B(5), C(0) are offered as B, A, C.
   */
  private List<Artifact> getArtifactsByPriority()
  {
    if (m_artifactsByPriority == null)
    {
      m_artifactsByPriority = getChildren(Artifact.class);
      final Map<Artifact, Integer> orderMap = new THashMap<>();
      for (int i = 0; i < m_artifactsByPriority.size(); i++)
      {
        orderMap.put(m_artifactsByPriority.get(i), i);
      }
      m_artifactsByPriority.sort((c1, c2) -> {
        // c2 - c1 sorts priorities in descending order; on ties, the index difference keeps the
        // original positions ascending.
        return c1.getPriority() == c2.getPriority() ? orderMap.get(c1).intValue() - orderMap.get(c2).intValue() : c2.getPriority() - c1.getPriority();
      });
    }
    return m_artifactsByPriority;
  }

  /**
   * Returns the match of the deepest artifact that claims the element, or null when neither this
   * artifact nor any descendant does.
   */
  public Match offerComponent(IAssignableToArtifact element)
  {
    assert element != null;
    MatchCategory mc;

    // A template artifact matches weakly, but its children still get the first chance.
    if (m_templateClass != null)
    {
      mc = MatchCategory.WEAK;
    }
    else if (hasIncludeFilters())
    {
      // With include filters, an element that does not match is rejected for the whole subtree
      // without asking the children.
      mc = matches(element, false);
      if (mc == MatchCategory.NONE)
      {
        return null;
      }
    }
    else
    {
      // Without include filters, an excluded element is rejected for the subtree; otherwise mc
      // stays NONE, so this artifact only forwards the element and returns null if no child claims
      // it.
      if (isExcluded(element))
      {
        return null;
      }
      mc = MatchCategory.NONE;
    }

    // The first non-null child match wins, so a nested artifact takes precedence over its parent.
    for (Artifact child : getArtifactsByPriority())
    {
      Match match = child.offerComponent(element);
      if (match != null)
      {
        return match;
      }
    }

    if (mc == MatchCategory.STRONG_INHERITED)
    {
      // Reached only when no child claimed the element; matches is asked again with the second
      // argument set to true, and NONE rejects.
      mc = matches(element, true);
      if (mc == MatchCategory.NONE)
      {
        return null;
      }
    }
    else if (mc == MatchCategory.NONE)
    {
      return null;
    }

    // E.g. a template artifact whose children all return null yields Match(this, WEAK), whose
    // isStrong() is false.
    return new Match(this, mc);
  }

  public final String getClassName()
  {
    return m_className;
  }

  @Override
  public final boolean hasViolations()
  {
    return m_hasViolations;
  }

  @Override
  public final void setHasViolations(boolean hasViolations)
  {
    m_hasViolations = hasViolations;
  }

  @Override
  public final boolean hasDeprecations()
  {
    return m_hasDeprecations;
  }

  @Override
  public final void setHasDeprecations(boolean hasDeprecations)
  {
    m_hasDeprecations = hasDeprecations;
  }

  /**
   * @return the list of connectors for this artifact
   */
  public final List<Connector> getConnectors()
  {
    if (m_connectors == null)
    {
      // Cached on the first call; children added later are not seen until clear() resets the cache
      // (the same holds for getInterfaces).
      m_connectors = getChildren(Connector.class);
    }
    return m_connectors;
  }

  /**
   * @return the list of interfaces for this artifact
   */
  public final List<Interface> getInterfaces()
  {
    if (m_interfaces == null)
    {
      m_interfaces = getChildren(Interface.class);
    }
    return m_interfaces;
  }

  public static interface IAssignmentObserver
  {
    void assignedToConnector(Connector connector, IAssignableToArtifact assignable);

    void assignedToInterface(Interface iface, IAssignableToArtifact assignable);
  }

  /**
   * Each matching connector and interface gets its own observer call, so one element can reach
   * several of them.
   */
  private void assignInternally(IAssignableToArtifact assignable, IAssignmentObserver observer)
  {
    assert assignable != null;
    for (Connector connector : getConnectors())
    {
      // With a null observer, as passed by the single-argument assignComponent, matches still runs
      // but nothing is reported.
      if (connector.matches(assignable, true) != MatchCategory.NONE && observer != null)
      {
        observer.assignedToConnector(connector, assignable);
      }
    }

    for (Interface iface : getInterfaces())
    {
      if (iface.matches(assignable, true) != MatchCategory.NONE && observer != null)
      {
        observer.assignedToInterface(iface, assignable);
      }
    }
  }

  @Override
  public void assignComponent(IAssignableToArtifact assignable)
  {
    assert assignable != null;
    assignInternally(assignable, null);
  }

  public void assignComponent(IAssignableToArtifact assignable, IAssignmentObserver observer)
  {
    assert assignable != null;
    assert observer != null;
    assignInternally(assignable, observer);
  }

  @Override
  public final <T> T getArchitectureElement(String name, Class<T> clazz)
  {
    // Looks only at direct children, returning the first of the requested type whose short name
    // equals name.
    return getFirstChild(c -> c.getShortName().equals(name), clazz);
  }

  public final Artifact getChildArtifact(String name)
  {
    return getFirstChild(c -> c.getShortName().equals(name), Artifact.class);
  }

  /**
   * @return the total number of assigned components in this artifact (including child artifacts)
   */
  @Override
  public final int getNumberOfAssignedElements()
  {
    // Adds the counts of all nested artifacts recursively to this artifact's own count from the
    // base class.
    int result = super.getNumberOfAssignedElements();
    for (Artifact child : getChildren(Artifact.class))
    {
      result += child.getNumberOfAssignedElements();
    }
    return result;
  }

  @Override
  public void accept(INamedElementVisitor visitor)
  {
    assert visitor != null;
    if (visitor instanceof IVisitor)
    {
      IVisitor artifactVisitor = (IVisitor) visitor;
      artifactVisitor.visitArtifact(this);
    }
    else
    {
      super.accept(visitor);
    }
  }

  /**
   * Only required artifacts change: an unreferenced one is removed and true is returned, while a
   * referenced one is added to the collector if given. Non-required artifacts always return false.
   */
  public boolean processRequiredReferences(Set<Artifact> unrequiredCollector)
  {
    boolean wasRemoved = false;
    if (isRequired())
    {
      if (!isReferenced())
      {
        remove();
        wasRemoved = true;
      }
      else
      {
        if (unrequiredCollector != null)
        {
          unrequiredCollector.add(this);
        }
      }
    }
    return wasRemoved;
  }

  /**
   * Lists names in enum declaration order, e.g. makeHidden then makePublic gives "PUBLIC,HIDDEN";
   * no stereotypes gives "".
   */
  public final String getStereotypes()
  {
    if (m_stereoTypes == null || m_stereoTypes.isEmpty())
    {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    for (StereoType next : m_stereoTypes)
    {
      builder.append(next.name()).append(',');
    }
    // Removes the trailing comma left by the loop.
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  public Set<StereoType> getStereotypesAsSet()
  {
    // A read-only view over the live set, so later make calls show through it.
    return Collections.unmodifiableSet(m_stereoTypes);
  }

  public boolean connectsTo(Interface iface)
  {
    for (Connector c : getConnectors())
    {
      if (c.connectsDirectlyToInterface(iface))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Depth-first pre-order that leaves out this artifact: A with children B (holding D) and C adds
   * B, D, C.
   */
  public void collectNestedArtifacts(List<Artifact> collector)
  {
    for (Artifact artifact : getChildren(Artifact.class))
    {
      collector.add(artifact);
      artifact.collectNestedArtifacts(collector);
    }
  }

  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * The result of offerComponent: the artifact that claimed the element and the category of the
   * match.
   */
  public static final class Match
  {
    private final Artifact m_finalOwner;
    private final MatchCategory m_matchCategory;

    public Match(Artifact finalOwner, MatchCategory matchCategory)
    {
      m_finalOwner = finalOwner;
      m_matchCategory = matchCategory;
    }

    public Artifact getFinalOwner()
    {
      return m_finalOwner;
    }

    public boolean isStrong()
    {
      // Only STRONG counts; WEAK and every other category give false.
      return m_matchCategory == MatchCategory.STRONG;
    }
  }
}
