/*
 * Declares a retriever that derives an attribute string for an assignable element from capture
 * groups, and that reports its names, break characters and parameter count and can be reset.
 */
package com.landavex.mcp.arcengine.model;

public interface IAssignableAttributeRetriever
{
   /** Explanation of special wildcard sequences. */
   public static final String WILDCARD_INFO = "?=any character, *=any sequence between slashes, **=any sequence";

   public void reset();

   public String getShortName();

   public String getPresentationName();

   public String getName();

   public String getBreakCharacters();

   public int getNumberOfParameters();

   /**
    * Returns null unless an implementation overrides it.
    */
   public default String getMultipleAttributeInfo()
   {
      return null;
   }

   public String getAttribute(IAssignableToArtifact assignable, String[] captureGroups);
   
   public static final String MULTIPLE_ATTRIBUTE_SEPARATOR = ";";
}
