package com.landavex.mcp.analyzer.model;

/**
 * Traversal direction for dependency queries.
 */
public enum DependencyDirection
{
   /** Components referenced by this one. */
   OUTGOING,

   /** Reverse traversal: components referencing this one. */
   INCOMING
}
