package com.landavex.mcp.arcengine.model;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base type for architecture elements. Manages assigned elements and children. Implements
 * IArchitectureDefinitionElement and IClearableArchitectureElement.
 *
 */
public abstract class ArchitectureBaseElement extends NamedElementContainer
  implements IArchitectureDefinitionElement, IClearableArchitectureElement {

  /**
   * Elements assigned directly to this element; children's assignments are not included.
   */
  private final Set<IAssignableToArtifact> m_assignedElements;

  public ArchitectureBaseElement(final NamedElement parent) {
    super(parent);
    m_assignedElements = new THashSet<>();
  }

  @Override
  public final NamedElement getNamedElement() {
    return this;
  }

  /**
   * @return true, if the element does not contain any assigned elements.
   */
  public boolean isEmpty() {
    return m_assignedElements.isEmpty();
  }

  /**
   * Gets the children list of this module.
   *
   * @return a copy of the children list
   */
  @Override
  public List<NamedElement> getChildrenList() {
    // Callers may modify the returned list without affecting this element's children.
    return new ArrayList<NamedElement>(super.getChildrenList());
  }

  /**
   * Clears all assigned elements of this module.
   */
  @Override
  public void clear() {
    // Removes assignments only; children stay attached.
    m_assignedElements.clear();
  }

  /**
   * Assigns the given element to this module.
   *
   * @param assignable to be assigned
   */
  public void assignComponent(final IAssignableToArtifact assignable) {
    // The check is only active when assertions are enabled; otherwise null would be stored.
    assert assignable != null : "Parameter 'component' of method 'assignComponent' must not be null";
    m_assignedElements.add(assignable);
  }

  /**
   * Checks if the given element is contained in this module.
   *
   * @param component to find
   * @return true iff the element is found
   */
  public final boolean contains(final IAssignableToArtifact component) {
    assert component != null : "Parameter 'component' of method 'contains' must not be null";
    return m_assignedElements.contains(component);
  }

  /**
   * Checks if all given elements are contained in this module.
   *
   * @param components to find
   * @return true iff all elements are found
   */
  public final boolean contains(final Collection<? extends IAssignableToArtifact> components) {
    assert components != null : "Parameter 'components' of method 'contains' must not be null";
    return m_assignedElements.containsAll(components);
  }

  /**
   * Returns the assigned elements of this element.
   *
   * @return the assigned elements
   */
  public Collection<IAssignableToArtifact> getAssignedElements() {
    // Read-only view backed by the live set, so later assignments become visible through it.
    return Collections.unmodifiableSet(m_assignedElements);
  }

  /**
   * @return the number of assigned elements
   */
  public int getNumberOfAssignedElements() {
    return m_assignedElements.size();
  }

  @Override
  public boolean hasChildren() {
    // Assigned elements count as children here, unlike getChildrenList, which returns only named
    // children.
    return !m_assignedElements.isEmpty() || super.getNumberOfChildren() > 0;
  }

  @Override
  public void accept(final INamedElementVisitor visitor) {
    // Architecture visitors get a single typed callback instead of the generic container
    // traversal, so any descent into children is up to the visitor.
    if (visitor instanceof IVisitor) {
      ((IVisitor)visitor).visitArchitectureBaseElement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Visitor interface for architectures
   *
   */
  public interface IVisitor extends INamedElementVisitor {

    public void visitArchitectureBaseElement(ArchitectureBaseElement element);
  }
}
