/*
 * An immutable value for a connection to a target Interface, with flags for cycle relevance and
 * deprecation. Equality and hashing cover both flags and the target, and toString shows the target
 * by name.
 */
package com.landavex.mcp.arcengine.model;

import java.util.Objects;

public final class InterfaceConnection
{
   private final boolean m_isCycleRelevant;
   private final boolean m_isDeprecated;
   private final Interface m_targetInterface;

   public InterfaceConnection(final boolean isCycleRelevant, final boolean isDeprecated, final Interface targetInterface)
   {
      // Only assertions reject a null target; with them disabled, hashCode still works but
      // toString would throw on the null target.
      assert targetInterface != null : "Parameter 'targetInterface' of method 'InterfaceConnection' must not be null";
      m_isCycleRelevant = isCycleRelevant;
      m_isDeprecated = isDeprecated;
      m_targetInterface = targetInterface;
   }

   public boolean isCycleRelevant()
   {
      return m_isCycleRelevant;
   }

   public boolean isDeprecated()
   {
      return m_isDeprecated;
   }

   public Interface getTargetInterface()
   {
      return m_targetInterface;
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(m_isCycleRelevant, m_isDeprecated, m_targetInterface);
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      InterfaceConnection other = (InterfaceConnection) obj;
      // The target is compared by reference, so connections to two distinct Interface objects are
      // never equal, even if those objects are equal by equals.
      return m_isCycleRelevant == other.m_isCycleRelevant && m_isDeprecated == other.m_isDeprecated && m_targetInterface == other.m_targetInterface;
   }

   @Override
   public String toString()
   {
      return "InterfaceConnection{m_isCycleRelevant=" + m_isCycleRelevant + ", m_isDeprecated=" + m_isDeprecated + ", m_targetInterface=" + m_targetInterface.getName()
          + "}";
   }
}
