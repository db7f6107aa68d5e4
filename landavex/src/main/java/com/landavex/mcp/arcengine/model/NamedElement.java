package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.CollectionUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * An element with a name and a parent.
 * NamedElements are containers of other NamedElements, i.e. they can
 * have other NamedElements as children.
 * 
 * Besides that, NamedElements provide several methods to work
 * with their children, i.e. filtering, moving, removing etc.
 * 
 * NamedElements are not thread-safe, means the underlying implementation of the children-list
 * uses <code>java.util.ArrayList</code> which is not thread safe.
 */
public abstract class NamedElement implements Cloneable
{
    /**
     * The parent is only stored here; the new element is not added to the parent's children, which
     * takes addChild or changeParent.
     */
    protected NamedElement(final NamedElement parent)
    {
        m_parent = parent;
    }

    /**
     * Special value used to indicate that a number is not available.
     */
    public static final int NO_NUMBER_AVAILABLE = -1;

    /**
     * Returns the name of the element as short string.
     */
    public String getFullyQualifiedNamePart()
    {
        return getShortName();
    }

    public abstract String getShortName();

    public String getName()
    {
        return getShortName();
    }

    /**
     * Shallow copy: fields still point to the same objects, including the parent, but the children
     * list gets its own copy so adding or removing children on the clone leaves the source list
     * alone. The children themselves are shared and still name the source as their parent.
     */
    @Override
    public NamedElement clone()
    {
        try
        {
            final NamedElement result = (NamedElement) super.clone();
            final ArrayList<NamedElement> children = result.getModifiableChildrenList();
            if (children != null)
            {
                result.setModifiableChildrenList((ArrayList<NamedElement>) children.clone());
            }
            return result;
        }
        catch (final CloneNotSupportedException e)
        {
            // should never happen.
            throw new AssertionError(e);
        }
    }

    /**
     * An element is valid only if every ancestor is valid. With the base rule alone no chain can
     * end in true, so some override higher up must answer true for its own root.
     */
    public boolean isValid()
    {
        final NamedElement parent = getParent();
        return parent != null && parent.isValid();
    }

    public NamedElement getElement()
    {
        return this;
    }

    public NamedElement getParent()
    {
        return m_parent;
    }

    public void setParent(final NamedElement parent)
    {
        m_parent = parent;
    }

    /**
     * Returns the parent, grand-parent etc. of the NamedElement that is an instance of the given class, 
     * <code>null</code> if there is none.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public final <T> T getParent(final Class<T> clazz, final Class<?>... stopClasses)
    {
        // Unlike the ParentMode overload, this never tests the element itself; the search starts
        // at the direct parent.
        assert clazz != null : "Parameter 'clazz' of method 'getParent' must not be null";
        final NamedElement parent = getParent();
        NamedElement current = parent;
        while (current != null)
        {
            // The class test comes before the stop test, so a parent that matches both clazz and a
            // stop class is returned rather than ending the search.
            if (clazz.isAssignableFrom(current.getClass()))
            {
                return (T) current;
            }
            else if (stopClasses != null)
            {
                for (final Class< ? > stopper : stopClasses)
                {
                    if (stopper.isAssignableFrom(current.getClass()))
                    {
                        return null;
                    }
                }
            }
            current = current.getParent();
        }
        return null;
    }

    public final <T> T getParent(final Class<T> clazz, final ParentMode mode)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getParent' must not be null";
        assert mode != null : "Parameter 'mode' of method 'getParent' must not be null";

        // Keeps the last match found so far. Only TOPMOST_PARENT_OR_SELF walks on after a match,
        // so for that mode this holds the highest matching ancestor, or this element if no
        // ancestor matches.
        NamedElement parentMatchingClass = null;
        
        if (mode.includeSelf() && clazz.isAssignableFrom(getClass()))
        {
            parentMatchingClass = this;
            
            if (ParentMode.SELF_OR_FIRST_PARENT == mode)
            {
                return (T) parentMatchingClass;
            }
        }

        NamedElement current = getParent();
        
        while (current != null)
        {
            if (clazz.isAssignableFrom(current.getClass()))
            {
                parentMatchingClass = current;

                // Every mode except TOPMOST_PARENT_OR_SELF returns the first match; with a
                // self-including mode other than SELF_OR_FIRST_PARENT, a match on this element is
                // kept but a matching parent still replaces it.
                if (ParentMode.TOPMOST_PARENT_OR_SELF != mode)
                {
                    return (T) parentMatchingClass;
                }
            }
        
            // ONLY_DIRECT_PARENT tests one ancestor and then stops.
            if (mode != ParentMode.ONLY_DIRECT_PARENT)
            {
                current = current.getParent();
            }
            else
            {
                current = null;
            }
        }

        return (T) parentMatchingClass;    
    }

    /**
     * Returns the first parent of this NamedElement having the given class and filter, <code>null</code> the filter did not match.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public final <T> T getFirstParent(final Class<T> clazz, final Predicate<T> predicate)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getFirstParent' must not be null";
        assert predicate != null : "Parameter 'predicate' of method 'getFirstParent' must not be null";

        final NamedElement parent = getParent();
        NamedElement current = parent;
        while (current != null)
        {
            if (clazz.isAssignableFrom(current.getClass()))
            {
                if (predicate.test((T) current))
                {
                    return (T) current;
                }
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Returns the parents of this NamedElement.
     * The optional stopClasses are used to stop looking for parents
     * if one of the parent has one of the given classes.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public final <T> List<T> getParents(final Class<T> clazz, final Class<?>... stopClasses)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getParent' must not be null";

        final ArrayList<T> parents = new ArrayList<>();
        final NamedElement parent = getParent();
        NamedElement current = parent;
        while (current != null)
        {
            // Stop classes are tested before clazz, so the first stop-class parent is left out of
            // the result even if it also matches clazz. This is the reverse of the order in the
            // single-result getParent.
            boolean stop = false;
            if (stopClasses != null)
            {
                for (final Class< ? > stopper : stopClasses)
                {
                    if (stopper.isAssignableFrom(current.getClass()))
                    {
                        stop = true;
                        break;
                    }
                }
            }
            if (stop)
            {
                break;
            }
            else if (clazz.isAssignableFrom(current.getClass()))
            {
                parents.add((T) current);
            }
            current = current.getParent();
        }
        // Results go from the nearest parent to the farthest.
        parents.trimToSize();
        return parents;
    }

    /**
     * Returns <code>true</code> if the given <code>potentialParent</code> is a parent od this NamedElements,
     * <code>false</code> otherwise, i.e. if it is <code>null</code> or a child.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public final boolean hasAsParent(final NamedElement potentialParent, final boolean onlyDirectParent)
    {
        assert potentialParent != null : "Parameter 'potentialParent' of method 'hasAsParent' must not be null";
        final NamedElement parent = getParent();
        // In this branch only the direct parent is compared; at the root it is null.
        if (onlyDirectParent)
        {
            return parent == potentialParent;
        }
        else
        {
            NamedElement current = parent;
            while (current != null)
            {
                if (current == potentialParent)
                {
                    return true;
                }
                current = current.getParent();
            }
        }
        return false;
    }

    /**
     * Changes the parent of the NamedElement to the given parent.
     * <p>
     * If <code>updateChildRelationship</code> the NamedElement is added to the children
     * of <code>parent</code>. If the old parent of NamedElement is not <code>null</code>
     * the NamedElement is removed from the children of the old parent.
     * <p> 
     * <strong>Note</strong> that this method must act on caller's thread only
     *  
     * @param parent
     *     new parent of the NamedElement.
     * @param updateChildRelationship
     *     Indicator used to perform the more elaborate "childrens" handling
     * 
     * @return
     *     Returns <code>true</code> if the parent has been changed, else false.
     */
    public boolean changeParent(final NamedElement parent, final boolean updateChildRelationship)
    {
        // The parent field is set before the child lists change, because addChild asserts that the
        // child already names this element as its parent.
        assert parent != null : "Parameter 'parent' of method 'changeParent' must not be null";
        final NamedElement oldParent = m_parent;
        if (m_parent != parent)
        {
            m_parent = parent;
            if (updateChildRelationship)
            {
                // The new parent gets the child before the old parent drops it. Removing it from
                // the old parent can call lastChildRemoved there, and by then the element is
                // already in its new place.
                parent.addChild(this);
                if (oldParent != null)
                {
                    oldParent.removeChild(this);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null list means no children; containers create the list on demand and go back to null when
     * the last child leaves.
     */
    protected ArrayList<NamedElement> getModifiableChildrenList()
    {
        return null;
    }

    /**
     * The base class cannot hold children, so any call with assertions on fails here. addChild on
     * such an element reaches this and then throws a NullPointerException on the null list.
     */
    protected void setModifiableChildrenList(final ArrayList<NamedElement> children)
    {
        assert false : getClass().getName() + " cannot have children";
        assert children != null : "Parameter 'children' of method 'setModifiableChildrenList' must not be null";
    }

    /**
     * Returns true if the named element has children.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public boolean hasChildren()
    {
        final List<NamedElement> children = getModifiableChildrenList();
        return children != null && !children.isEmpty();
    }

    /**
     * Removes all children and sets the parent to <code>null</code>.
     */
    public void dispose()
    {
        // dispose does not tell the children or detach them; their parent field still points to
        // this element.
        setParent(null);
        final ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children != null)
        {
            children.clear();
            setModifiableChildrenList(null);
        }
    }

    /**
     * Adds the given <code>child</code> to the children of this NamedElement.
     * <p>
     * Note that this does <b>not</b> change the parent of the <code>child</code>. 
     *  
     * @param child
     *     Non-<code>null</code> child to be added
     */
    public void addChild(final NamedElement child)
    {
        assert child != null : "'child' must not be null";
        // The caller must set the child's parent before adding it. This method neither checks for
        // nor prevents duplicate entries.
        assert child.getParent() == this : "'child' has wrong parent";
        ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children == null)
        {
            children = new ArrayList<>();
            setModifiableChildrenList(children);
        }
        children.add(child);
    }

    /**
     * Returns the index of the given <code>child</code> in the collection returned
     * by {@link #getChildren(Class)} with the given <code>clazz</code> parameter.
     * 
     * @param child
     *     Non <code>null</code> child of <code>this</code> with a class assignable to <code>clazz</code> 
     */
    public final <T> int getIndexOf(final Class<T> clazz, final NamedElement child)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getIndexOf' must not be null";
        assert child != null : "Parameter 'child' of method 'getIndexOf' must not be null";
        // The index is counted only among children assignable to clazz, not in the full list.
        assert getChildren().contains(child) : "Not a child: " + child;
        assert clazz.isAssignableFrom(child.getClass()) : "'child' is not a subtype of: " + clazz;

        return getChildren(clazz).indexOf(child);
    }

    /**
     * Moves the given <code>child</code> to the given <code>index</code> in the collection returned
     * by {@link #getChildren(Class)} with the given <code>clazz</code> parameter.
     * If the <code>child</code> is not yet a child of <code>this</code>, it is taken over from its parent.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     * 
     * @param child
     *     Non <code>null</code> child with a class assignable to <code>clazz</code> 
     */
    public final <T> void moveChild(final Class<T> clazz, final NamedElement child, final int index)
    {
        assert clazz != null : "Parameter 'clazz' of method 'addChild' must not be null";
        assert child != null : "'child' must not be null";
        assert clazz.isAssignableFrom(child.getClass()) : "'child' is not a subtype of: " + clazz;
        // index counts among the children of type clazz. An index at or past their count, as far
        // as the loop finds, moves the child to the end of the full list.
        assert index >= 0 : "Parameter 'index' must be positive, but is " + index;

        final ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children == null)
        {
            // With no list yet, the child is only attached and appended, whatever index was asked
            // for.
            child.changeParent(this, true);
            return;
        }

        int currentIndex = 0;
        int realCurrentIndex = 0;
        int realFromIndex = children.indexOf(child);
        int realToIndex = -1;

        if (realFromIndex == -1)
        {
            // A child from another parent is detached here. realFromIndex stays -1 unless the loop
            // finds the child, so the add below is not followed by a removal.
            child.getParent().removeChild(child);
            child.setParent(this);
        }

        // This turns the typed index into a position in the full list. Example: children [A:X,
        // B:Y, C:X], clazz X, index 1 gives realToIndex 2, because C is the second X.
        for (final NamedElement nextChild : children)
        {
            if (clazz.isAssignableFrom(nextChild.getClass()))
            {
                if (child == nextChild)
                {
                    realFromIndex = realCurrentIndex;
                }
                if (index == currentIndex)
                {
                    realToIndex = realCurrentIndex;
                }
                currentIndex++;
            }
            realCurrentIndex++;
        }

        if (realToIndex == -1)
        {
            children.add(child);
            if (realFromIndex > -1)
            {
                children.remove(realFromIndex);
            }
        }
        else if (realToIndex != realFromIndex)
        {
            // Moving up, the child goes in behind the target, which moves down by one once the old
            // entry is removed. Example: from 1 to 2, add at 3, remove 1, so the child is at 2.
            children.add(realFromIndex > -1 && realToIndex > realFromIndex ? realToIndex + 1 : realToIndex, child);
            if (realFromIndex > -1)
            {
                // Inserting in front of the old position moves the old entry up by one. Example:
                // from 3 to 1, add at 1, so the old entry is now at 4.
                children.remove(realToIndex < realFromIndex ? realFromIndex + 1 : realFromIndex);
            }
        }
    }

    /**
     * Returns true only if this call removed the last child. The list then goes back to null so
     * the element again reports no children. No hook is called here.
     */
    public final boolean performRemoveChild(final NamedElement child)
    {
        assert child != null : "Parameter 'child' of method 'performRemoveChild' must not be null";
        final ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children != null)
        {
            if (children.remove(child))
            {
                if (children.isEmpty())
                {
                    setModifiableChildrenList(null);
                    return true; // last child removed
                }
            }
        }
        return false;
    }

    /**
     * Removes the given <code>child</code> from this NamedElement.
     * <p>
     * <b>Important</b> to be aware that this does <b>not</b> remove
     * the parent of the given <code>child</code>, i.e. the <code>child</code>
     * still references this element as its parent.
     * 
     * @param child
     *     Non <code>null</code> child to be removed
     */
    public void removeChild(final NamedElement child)
    {
        assert child != null : "Parameter 'child' of method 'removeChild' must not be null";

        // The hook is called only when this removal emptied the list.
        final boolean lastChildRemoved = performRemoveChild(child);
        if (lastChildRemoved)
        {
            lastChildRemoved();
        }
    }

    /**
     * Removes children of the given <code>clazzes</code>, i.e. if a child is assignable from one of the
     * given <code>clazzes</code>.
     * <p>
     * If <code>clazzes</code> is empty or <code>null</code> all children are removed.
     * <p>
     * Returns <code>true</code> if at least one child has been removed, <code>false</code> otherwise.
     */
    public final boolean removeChildren(final Class< ? >... clazzes)
    {
        final List<NamedElement> children = getChildren();
        if (!children.isEmpty())
        {
            // Matches are collected first, because remove() changes the children list while it is
            // being iterated.
            final List<NamedElement> toBeRemoved = new ArrayList<>(children.size());
            for (final NamedElement nextChild : children)
            {
                boolean remove = false;
                if (clazzes == null || clazzes.length == 0)
                {
                    remove = true;
                }
                else
                {
                    for (final Class< ? > nextClazz : clazzes)
                    {
                        if (nextClazz.isAssignableFrom(nextChild.getClass()))
                        {
                            remove = true;
                            break;
                        }
                    }
                }
                if (remove)
                {
                    toBeRemoved.add(nextChild);
                }
            }
            // Each child is removed with remove(), which also detaches it and calls parentRemoved
            // on its descendants.
            toBeRemoved.forEach(r -> r.remove());
            return !toBeRemoved.isEmpty();
        }
        return false;
    }

    /**
     * Returns <code>true</code> if at least one child
     * exists that does not have one of the classes 
     * in <code>clazzes</code> as class obj.    
     */
    public final boolean hasChildrenExcept(final Class< ? >... clazzes)
    {
        final List<NamedElement> children = getChildren();
        if (!children.isEmpty())
        {
            for (final NamedElement nextChild : children)
            {
                // This is true as soon as a child matches none of the classes. A null clazzes
                // with children present throws a NullPointerException.
                boolean matches = false;
                for (final Class< ? > nextClazz : clazzes)
                {
                    if (nextClazz.isAssignableFrom(nextChild.getClass()))
                    {
                        matches = true;
                        break;
                    }
                }
                if (!matches)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Will be called if the parent of this element has gotten removed.
     * The default implementation passes the call on to all children.
     * <p>
     * <strong>Note</strong> that this method must act on caller's thread only
     */
    public void parentRemoved()
    {
    	getChildrenList().forEach(c -> c.parentRemoved());
    }

    /**
     * Removes this element from its parent and calls {@link NamedElement#parentRemoved()}
     * on all childrens of the element.
     * <strong>Note</strong> that this method must act on caller's thread only.
     */
    public void remove()
    {
        // The element is removed from the parent's list first, which can call the parent's
        // lastChildRemoved, and then the parent link is cleared. Its own children keep this
        // element as their parent.
        if (m_parent != null)
        {
            m_parent.removeChild(this);
            m_parent = null;
        }
    	getChildrenList().forEach(NamedElement::parentRemoved);
    }

    /**
     * Returns the number of children this element is having.
     * <strong>Note</strong> that this method must act on caller's thread only.
     */
    public final int getNumberOfChildren()
    {
        return getChildren().size();
    }

    /**
     * Returns all children of this element; the default implementation returns the direct children.
     * <strong>Note</strong> that this method must act on caller's thread only.
     */
    public List< ? extends NamedElement> getAllChildren()
    {
        return getChildren();
    }

    /**
     * Returns the elements of {@link #getAllChildren()} that the given <code>filter</code> accepts.
     * <strong>Note</strong> that this method must act on caller's thread only.
     */
    public List< ? extends NamedElement> getAllChildren(final IFilter filter)
    {
        assert filter != null : "Parameter 'filter' of method 'getAllChildren' must not be null";
        // The result is whatever CollectionUtility.select returns for the list of
        // getAllChildren().
        return CollectionUtility.select(getAllChildren(), namedElement -> filter.accept(namedElement));
    }

    /**
     * @return <code>true</code> if the element is external
     */
    public boolean isExternal()
    {
        return false;
    }

    /**
     * Method called if the last child of this element has been removed.
     * Default implementation does nothing, can be overridden by sub-classes.
     * To make this method work, the children of this element must be modified by 
     * using {@link NamedElement#removeChild(NamedElement)};
     */
    protected void lastChildRemoved()
    {
    }

    /**
     * Method called to determine if the element should be removed if the last child of the element has vanished.
     * Default implementation does return <code>false</code>.
     */
    public boolean removeOnLastChildRemoval()
    {
        return false;
    }

    /**
     * Returns if the element has at least one direct child
     * of the one of the given <code>clazzes</code>.
     * If the <code>exactClass</code> is <code>true</code> then the exact
     * class of the child must be one of the <code>clazzes</code>. 
     * 
     * @param exactClass
     *      if <code>true</code> then the exact object class is asked, else the object sub-casses are included
     */
    public final boolean hasChildren(final boolean exactClass, final Class< ? >... clazzes)
    {
        assert clazzes != null : "Parameter 'clazzes' of method 'hasChildren' must not be null";
        final List<NamedElement> children = getChildren();
        // An empty class list means any child counts.
        if (clazzes.length == 0)
        {
            return !children.isEmpty();
        }
        for (final NamedElement nextChild : children)
        {
            for (final Class< ? > nextClazz : clazzes)
            {
                if (exactClass ? nextClazz.equals(nextChild.getClass()) : nextClazz.isAssignableFrom(nextChild.getClass()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the element has at least one child having
     * the given <code>clazz</code> and <code>filter</code>.
     */
    public final boolean hasChildren(final IFilter filter, final Class< ? > clazz)
    {
        assert filter != null : "Parameter 'filter' of method 'hasChildren' must not be null";
        assert clazz != null : "Parameter 'clazz' of method 'hasChildren' must not be null";
        for (final NamedElement nextChild : getChildren())
        {
            if (filter.accept(nextChild) && clazz.isAssignableFrom(nextChild.getClass()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if the children has recursively children of one of the given <code>clazzes</code>.
     */
    public final boolean hasChildrenRecursively(final Class< ? >... clazzes)
    {
        assert clazzes != null : "Parameter 'clazzes' of method 'hasChildren' must not be null";
        final List< ? extends NamedElement> children = getChildren();
        // First every direct child is tested against all classes, and only then does the search go
        // down a level. This finds a shallow match before doing any deeper search.
        for (final NamedElement nextChild : children)
        {
            for (final Class< ? > nextClazz : clazzes)
            {
                if (nextClazz.isAssignableFrom(nextChild.getClass()))
                {
                    return true;
                }
            }
        }
        for (final NamedElement nextChild : children)
        {
            if (nextChild.hasChildrenRecursively(clazzes))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if the element has at least one child in {@link #getAllChildren()} being
     * of one of the given <code>clazzes</code>.
     * If the <code>exactClass</code> is <code>true</code> then the exact
     * class of the child must be one of the <code>clazzes</code>. 
     */
    public final boolean hasAllChildren(final boolean exactClass, final Class< ? >... clazzes)
    {
        assert clazzes != null : "Parameter 'clazzes' of method 'hasAllChildren' must not be null";
        for (final NamedElement nextChild : getAllChildren())
        {
            for (final Class< ? > nextClazz : clazzes)
            {
                if (exactClass ? nextClazz.equals(nextChild.getClass()) : nextClazz.isAssignableFrom(nextChild.getClass()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns if the elements of {@link #getAllChildren()} recursively contain an element of one of the given <code>clazzes</code>.
     */
    public final boolean hasAllChildrenRecursively(final Class< ? >... clazzes)
    {
        // Same as hasChildrenRecursively, but each level uses getAllChildren, which subclasses can
        // widen past the direct children.
        assert clazzes != null : "Parameter 'clazzes' of method 'hasChildren' must not be null";
        final List< ? extends NamedElement> children = getAllChildren();
        for (final NamedElement nextChild : children)
        {
            for (final Class< ? > nextClazz : clazzes)
            {
                if (nextClazz.isAssignableFrom(nextChild.getClass()))
                {
                    return true;
                }
            }
        }
        for (final NamedElement nextChild : children)
        {
            if (nextChild.hasAllChildrenRecursively(clazzes))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list that was detached, or null if there were no children. The returned list can
     * still be changed. lastChildRemoved is called even though the children's parent links may be
     * left in place.
     */
    public final List<NamedElement> forgetChildren(final boolean setParentToNull)
    {
        final ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children != null)
        {
            if (setParentToNull)
            {
                children.forEach((final NamedElement c) -> {
                    c.setParent(null);
                });
            }
            setModifiableChildrenList(null);
            lastChildRemoved();
        }
        return children;
    }

    /**
     * Returns an unmodifiable list of children.
     */
    public List<NamedElement> getChildren()
    {
        return getChildrenList();
    }

    public List<NamedElement> getChildrenList()
    {
        final List<NamedElement> children = getModifiableChildrenList();
        // The view reads through to the live list, so it reflects later changes. The caller must
        // not change this element's children while iterating over it.
        return children == null ? Collections.emptyList() : Collections.unmodifiableList(children);
    }

    private <T> List<T> getChildren(final Class<T> clazz, final boolean exactClass)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getChildren' must not be null";
        final List<NamedElement> children = getChildren();
        final ArrayList<T> filtered = new ArrayList<>(children.size());
        for (final NamedElement nextChild : children)
        {
            if (exactClass ? clazz.equals(nextChild.getClass()) : clazz.isAssignableFrom(nextChild.getClass()))
            {
                filtered.add((T) nextChild);
            }
        }
        filtered.trimToSize();
        return filtered;
    }

    /**
     * Returns all children of the given <code>clazz</code> or a sub-class of <code>clazz</code>.
     */
    public final <T> List<T> getChildren(final Class<T> clazz)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getChildren' must not be null";
        return getChildren(clazz, false);
    }

    /**
     * Returns all children of the given <code>clazz</code> or a sub-class of <code>clazz</code> that are accepted by <code>filter</code>.
     * 
     * @return
     *    Non-<code>null</code> list with all accepted elements
     */
    public final <T> List<T> getChildren(final IFilter filter, final Class<T> clazz)
    {
        assert filter != null : "Parameter 'filter' of method 'getChildren' must not be null";
        assert clazz != null : "Parameter 'clazz' of method 'getChildren' must not be null";

        final List<T> result = new ArrayList<>();
        // The class test is done first, so the filter only sees children of type clazz.
        for (final T next : getChildren(clazz))
        {
            if (filter.accept((NamedElement) next))
            {
                result.add(next);
            }
        }
        return result;
    }

    private <T> void getChildrenRecursively(final IFilter filter, final List<T> collector, final Class<T> clazz, final Class< ? >... stopClasses)
    {
        assert filter != null : "Parameter 'filter' of method 'getChildrenRecursively' must not be null";
        for (final NamedElement nextChild : getChildren())
        {
            final Class< ? > nextChildClass = nextChild.getClass();
            if (clazz.isAssignableFrom(nextChildClass) && filter.accept(nextChild))
            {
                collector.add((T) nextChild);
            }
            // A stop-class child can still be collected itself; only the descent into its children
            // is skipped.
            if (!NamedElementHelper.isStopElement(nextChildClass, stopClasses))
            {
                nextChild.getChildrenRecursively(filter, collector, clazz, stopClasses);
            }
        }
    }

    /**
     * Returns a <b>new</b> list with all children of the given <code>clazz</code> or a sub-class of <code>clazz</code> recursively
     */
    public final <T> List<T> getChildrenRecursively(final Class<T> clazz, final Class< ? >... stopClasses)
    {
        final List<T> collector = new ArrayList<>();
        getChildrenRecursively(ACCEPT_ALL, collector, clazz, stopClasses);
        return collector;
    }

    /**
     * Returns a <b>new</b> list with all children of the given <code>clazz</code> and for which the <code>filter</code> does accept the NamedElement
     */
    public final <T> List<T> getChildrenRecursively(final IFilter filter, final Class<T> clazz, final Class< ? >... stopClasses)
    {
        final List<T> collector = new ArrayList<>();
        getChildrenRecursively(filter, collector, clazz, stopClasses);
        return collector;
    }

    /**
     * Returns the first child of the given <code>clazz</code> and without filter
     */
    public final <T> T getFirstChild(final Class<T> clazz)
    {
        return getFirstChild(ACCEPT_ALL, clazz);
    }

    /**
     * Returns the first child of the given <code>clazz</code> and for which the <code>filter</code> does accept the NamedElement
     */
    public final <T> T getFirstChild(final IFilter filter, final Class<T> clazz)
    {
        assert filter != null : "Parameter 'filter' of method 'findFirstChild' must not be null";
        assert clazz != null : "Parameter 'clazz' of method 'findFirstChildByShortNameAndLineNumber' must not be null";
        for (final NamedElement nextChild : getChildren())
        {
            if (clazz.isAssignableFrom(nextChild.getClass()) && filter.accept(nextChild))
            {
                return (T) nextChild;
            }
        }
        return null;
    }

    /**
     * Returns the first child of the given <code>clazz</code> and for which the <code>filter</code> does accept the NamedElement
     * by asking all children recursively.
     */
    public final <T> T getFirstChildRecursively(final IFilter filter, final Class<T> clazz, final Class< ? >... stopClasses)
    {
        assert filter != null : "Parameter 'filter' of method 'findFirstChildRecursively' must not be null";
        T result = null;
        for (final NamedElement nextChild : getChildren())
        {
            boolean stop = false;
            // A child that matches clazz but is rejected by the filter is still searched, even if
            // it is also of a stop class. Only children that do not match clazz are checked
            // against the stop classes.
            if (clazz.isAssignableFrom(nextChild.getClass()))
            {
                if (filter.accept(nextChild))
                {
                    result = (T) nextChild;
                }
                else
                {
                    result = nextChild.getFirstChildRecursively(filter, clazz, stopClasses);
                }
            }
            else
            {
                if (stopClasses != null)
                {
                    for (final Class< ? > stopper : stopClasses)
                    {
                        if (stopper.isAssignableFrom(nextChild.getClass()))
                        {
                            stop = true;
                            break;
                        }
                    }
                }
                if (!stop)
                {
                    result = nextChild.getFirstChildRecursively(filter, clazz, stopClasses);
                }
            }
            // The search is depth first: the subtree of the first child is searched in full before
            // its next sibling.
            if (result != null)
            {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the <b>unique</b> child of the given <code>clazz</code> and for which the <code>filter</code> does accept the NamedElement
     * 
     * @return
     *     <code>null</code> if no such child exists
     */
    public final <T> T getUniqueChild(final IFilter filter, final Class<T> clazz)
    {
        assert filter != null : "Parameter 'filter' of method 'getUniqueChild' must not be null";
        assert clazz != null : "Parameter 'clazz' of method 'getUniqueChild' must not be null";

        final List<T> children = getChildren(filter, clazz);
        if (!children.isEmpty())
        {
            // With assertions off, two or more matches give null, the same as none.
            if (children.size() == 1)
            {
                return children.getFirst();
            }
            else
            {
                assert false : "Only one child matching the filter '" + filter + "' of type '" + clazz.getName() + "' expected, but found " + children.size();
            }
        }
        return null;
    }

    /**
     * Returns the <b>unique</b> child of the given <code>clazz</code> 
     * 
     * @return
     *     <code>null</code> if no such child exists
     */
    public final <T> T getUniqueChild(final Class<T> clazz)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getUniqueChild' must not be null";
        return getUniqueChild(ACCEPT_ALL, clazz);
    }

    /**
     * Returns the <b>unique</b> child of the given <code>clazz</code> 
     * <p>
     * <b>Note</b> that the child must exist.
     * 
     * @return is never <code>null</code>
     */
    public final <T> T getUniqueExistingChild(final Class<T> clazz)
    {
        assert clazz != null : "Parameter 'clazz' of method 'getUniqueExistingChild' must not be null";
        final T child = getUniqueChild(ACCEPT_ALL, clazz);
        assert child != null : "Parameter 'child' of method 'getUniqueExistingChild' must not be null for class '" + clazz.getName() + "' in parent: " + this;
        return child;
    }

    /**
     * Called when one is done with modifications, before one starts getting things
     */
    public void finishModification()
    {
        // Only trims capacity; later additions still work.
        final ArrayList<NamedElement> children = getModifiableChildrenList();
        if (children != null)
        {
            children.trimToSize();
        }
    }

    /**
     * Accept method of the visitor pattern.
     * <p>
     * This method should be overridden by all derived classes if there is specific vist method
     * in the inteerface.
     * 
     */
    public void accept(final INamedElementVisitor visitor)
    {
        assert (visitor != null) : "Parameter 'visitor' of method 'accept' must not be null";
        visitor.visitNamedElement(this);
    }

    // --------------------------------------------
    // FIELDS
    // --------------------------------------------

    private NamedElement m_parent;

    // --------------------------------------------
    // INTERFACES
    // --------------------------------------------

    public interface INamedElementVisitor
    {
        void visitNamedElement(final NamedElement element);

        void visitChildrenOf(final NamedElement element);
    }

    /**
     * Predicate used by various methods within this class.
     */
    @FunctionalInterface
    public static interface IFilter
    {
        boolean accept(final NamedElement element);
    }

    /**
     * Simple filter which accepts all elements.
     */
    public static final IFilter ACCEPT_ALL = new IFilter()
        {
            @Override
            public boolean accept(final NamedElement namedElement)
            {
                return true;
            }
        };
}
