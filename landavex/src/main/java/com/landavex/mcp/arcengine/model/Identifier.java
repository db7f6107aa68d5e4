/*
 * Holds a dotted name as an ordered list of non-empty parts, together with the source Position
 * where the name starts. Parts come from the constructors or from addIdent, and the first three
 * are exposed as ident, qualifier and detail. shiftLeft drops the first part and moves the
 * position past it, and getQualifiedName joins the parts with dots.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.List;

public class Identifier
{
   private final Position m_position;
   private final List<String> m_idents = new ArrayList<>();

   public Identifier(final Position pos)
   {
      m_position = pos;
   }

   public Identifier(final Position pos, final String first)
   {
      m_position = pos;
      addIdent(first);
   }

   /**
    * A null second part is skipped, but first is always passed to addIdent, whose assertion
    * rejects null or empty.
    */
   public Identifier(final Position pos, final String first, final String second)
   {
      m_position = pos;
      addIdent(first);
      if (second != null)
      {
         addIdent(second);
      }
   }

   /**
    * third is considered only when second is non-null, so (a, null, c) yields the single part a.
    */
   public Identifier(final Position pos, final String first, final String second, final String third)
   {
      m_position = pos;
      addIdent(first);
      if (second != null)
      {
         addIdent(second);
         if (third != null)
         {
            addIdent(third);
         }
      }
   }

   @SuppressWarnings("squid:S881")
   public void addIdent(final String ident)
   {
      assert ident != null && ident.length() > 0 : "Parameter 'ident' of method 'addIdent' must not be empty";
      m_idents.add(ident);
   }

   public int numberOfParts()
   {
      return m_idents.size();
   }

   /**
    * Throws IndexOutOfBoundsException for any index outside 0 to numberOfParts() - 1.
    */
   public String getNamePart(final int index)
   {
      return m_idents.get(index);
   }
   
   public Identifier shiftLeft()
   {
      assert m_idents.size() >= 1 : "Cannot shift empty identifier";
      // For parts a and bc the offset is 1 + 1 = 2, which lands the position on bc; for the single
      // part abc the offset is 3 and the result has no parts.
      int offset = getIdent().length();
      if (m_idents.size() > 1)
      {
         offset += 1; // count the dot separator as well
      }

      // A null position stays null rather than being offset.
      Identifier result = new Identifier(m_position == null ? null : m_position.offsetBy(offset));
      for (int i = 1; i < m_idents.size(); ++i)
      {
         result.addIdent(m_idents.get(i));
      }
      return result;
   }

   /**
    * Returns null for an empty identifier, just as getQualifier and getDetail do when fewer than
    * two or three parts exist.
    */
   public String getIdent()
   {
      return m_idents.size() > 0 ? m_idents.get(0) : null;
   }

   public String getQualifier()
   {
      return m_idents.size() > 1 ? m_idents.get(1) : null;
   }

   public String getDetail()
   {
      return m_idents.size() > 2 ? m_idents.get(2) : null;
   }

   public Position getPosition()
   {
      return m_position;
   }

   /**
    * An empty identifier yields the empty string; the parts a, b and c yield a.b.c.
    */
   public String getQualifiedName()
   {
      StringBuilder sb = new StringBuilder();
      if (m_idents.size() > 0)
      {
         sb.append(getIdent());
         for (int i = 1; i < m_idents.size(); ++i)
         {
            sb.append('.').append(m_idents.get(i));
         }
      }
      return sb.toString();
   }

   @Override
   public String toString()
   {
      return getQualifiedName();
   }

   /**
    * Only the parts take part in hashing and equality, so identifiers with the same parts at
    * different positions are equal.
    */
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((m_idents == null) ? 0 : m_idents.hashCode());
      return result;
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
      Identifier other = (Identifier) obj;
      if (m_idents == null)
      {
         if (other.m_idents != null)
         {
            return false;
         }
      }
      else if (!m_idents.equals(other.m_idents))
      {
         return false;
      }
      return true;
   }
}
