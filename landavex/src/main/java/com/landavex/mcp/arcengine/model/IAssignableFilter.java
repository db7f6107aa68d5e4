package com.landavex.mcp.arcengine.model;

import java.util.Set;

public interface IAssignableFilter
{
   public boolean matches(IAssignableToArtifact assignable);

   /**
    * Variant used when the caller has already retrieved the attribute value and its separated
    * parts.
    */
   public boolean matches(IAssignableToArtifact assignable, String attrValue, Set<String> attrValueParts);

   /** return true if this is a specific filter (in contrast to a wildcard filter) */
   public boolean isStrong();

   /** return true if this is an optional filter */
   public default boolean isOptional()
   {
      return false;
   }

   public String getOriginalPattern();

   /**
    * Groups captured by the most recent successful match, so the result depends on call order.
    */
   public String[] getLastCaptureGroups();

   public void reset();

   public int getMatchingCount();

   public int getLineNumber();

   /**
    * Returns a filter of the same interface type, letting callers copy without casting.
    */
   public IAssignableFilter clone();
}
