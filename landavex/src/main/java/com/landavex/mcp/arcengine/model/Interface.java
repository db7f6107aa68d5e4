/*
 * Models an interface element that can export other interfaces, forming a graph that may contain
 * cycles. Membership, emptiness and transitive export collection walk this graph with a visited
 * set, so that cycles terminate. Listing and counting assigned elements add in the exported
 * interfaces by calling their own overrides, which recurse further in turn. The required and
 * referenced state is delegated to the IArtifact parent returned by getParent.
 */
package com.landavex.mcp.arcengine.model;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Interface extends ArchitectureElement
{
   /**
    * Holds the direct exports in insertion order; addExportedInterface skips any entry that is
    * already present.
    */
   private final List<Interface> m_exportedInterfaces = new ArrayList<>();
   private final boolean m_isAutoDefined;
   private final boolean m_isOptional;

   public interface IVisitor extends INamedElementVisitor
   {
      public void visitInterface(Interface iface);
   }

   public Interface(final NamedElement parent, final String name, final FilePath definingFile, final int line, final boolean autoDefined, final boolean optional)
   {
      super(parent, name, definingFile, line);
      m_isAutoDefined = autoDefined;
      m_isOptional = optional;
   }

   public Interface(final NamedElement parent, final Interface other)
   {
      super(parent, other);
      m_isAutoDefined = other.m_isAutoDefined;
      m_isOptional = other.m_isOptional;
   }

   /**
    * Rebuilds the original's exports by replacing each with its clone from cloneMap, and drops any
    * export that has no entry. It must run only once the map is complete, or exports cloned later
    * are lost.
    */
   public void finishCloning(final Interface original, final Map<NamedElement, NamedElement> cloneMap)
   {
      original.m_exportedInterfaces.stream().map(iface -> (Interface) cloneMap.get(iface)).filter(iface -> iface != null)
            .forEach(iface -> m_exportedInterfaces.add(iface));
   }

   public void addExportedInterface(final Interface iface)
   {
      assert iface != null : "Parameter 'iface' of method 'addExportedInterface' must not be null";
      // The duplicate check uses equals over the list, so each add costs linear time in the number
      // of exports.
      if (!m_exportedInterfaces.contains(iface))
      {
         m_exportedInterfaces.add(iface);
      }
   }

   public Collection<Interface> getExportedInterfaces()
   {
      return Collections.unmodifiableCollection(m_exportedInterfaces);
   }

   @Override
   public boolean isOptional()
   {
      return m_isOptional;
   }

   @Override
   public boolean isAutoDefined()
   {
      return m_isAutoDefined;
   }

   public boolean isRequired()
   {
      return getParent(IArtifact.class).isRequired();
   }

   /**
    * Depth-first search in which an interface already in visited answers false, so a cycle where A
    * exports B and B exports A stops at the second visit to A instead of recursing forever.
    */
   private boolean includes(final IAssignableToArtifact assignable, final Set<Interface> visited)
   {
      if (!visited.add(this))
      {
         return false;
      }

      if (contains(assignable))
      {
         return true;
      }
      for (Interface export : m_exportedInterfaces)
      {
         if (export.includes(assignable, visited))
         {
            return true;
         }
      }
      return false;
   }

   public boolean includes(final IAssignableToArtifact assignable)
   {
      assert assignable != null : "Parameter 'component' of method 'contains' must not be null";
      return includes(assignable, new THashSet<Interface>());
   }

   @Override
   public boolean isEmpty()
   {
      return isEmpty(new THashSet<Interface>());
   }

   /**
    * An interface already visited counts as empty, so a cycle adds nothing. The result turns false
    * as soon as this element, by the superclass check, or any reachable export holds something.
    */
   private boolean isEmpty(final Set<Interface> visited)
   {
      if (!visited.add(this))
      {
         return true;
      }
      if (!super.isEmpty())
      {
         return false;
      }
      for (Interface iface : m_exportedInterfaces)
      {
         if (!iface.isEmpty(visited))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Each export is added before the method descends into it, and only newly added exports are
    * descended into. The start interface is included only when a cycle leads back to it: if A
    * exports B and B exports A, A's result is {B, A}.
    */
   private void collectExportedInterfacesRecursively(final Set<Interface> result)
   {
      for (Interface iface : m_exportedInterfaces)
      {
         if (result.add(iface))
         {
            iface.collectExportedInterfacesRecursively(result);
         }
      }
   }

   public Set<Interface> getExportedInterfacesRecursively()
   {
      Set<Interface> result = new THashSet<>();
      collectExportedInterfacesRecursively(result);
      return result;
   }

   /**
    * For the short name Foo this gives Foo(Interface).
    */
   @Override
   public String getFullyQualifiedNamePart()
   {
      return getShortName() + "(Interface)";
   }

   /**
    * Each export's elements are appended after this interface's own, and each export appends its
    * own exports in turn, so an element reachable along two export paths appears twice.
    */
   @Override
   public Collection<IAssignableToArtifact> getAssignedElements()
   {
      List<IAssignableToArtifact> result = new ArrayList<>();
      result.addAll(super.getAssignedElements());
      for (Interface iface : m_exportedInterfaces)
      {
         result.addAll(iface.getAssignedElements());
      }
      return result;
   }

   /**
    * Adds the exports' counts recursively, following the same paths that getAssignedElements
    * follows.
    */
   @Override
   public int getNumberOfAssignedElements()
   {
      int result = super.getNumberOfAssignedElements();
      for (Interface iface : m_exportedInterfaces)
      {
         result += iface.getNumberOfAssignedElements();
      }
      return result;
   }

   @Override
   public void override(final FilePath definingFile, final int line)
   {
      // The exports are dropped before the superclass override, so the redefinition starts from an
      // empty export list.
      m_exportedInterfaces.clear();
      super.override(definingFile, line);
   }

   @Override
   public boolean ignoreInModelRepresentation()
   {
      return true;
   }

   public void markAsReferenced()
   {
      getParent(IArtifact.class).markAsReferenced();
   }

   @Override
   public String toString()
   {
      return getName();
   }

   /**
    * Clears only the exports and leaves the superclass state untouched.
    */
   void reset()
   {
      m_exportedInterfaces.clear();
   }

   @Override
   public final void accept(final INamedElementVisitor visitor)
   {
      assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";
      // A visitor that implements Interface.IVisitor gets the specific callback, and any other
      // visitor falls back to the superclass accept.
      if (visitor instanceof Interface.IVisitor)
      {
         ((Interface.IVisitor) visitor).visitInterface(this);
      }
      else
      {
         super.accept(visitor);
      }
   }
}
