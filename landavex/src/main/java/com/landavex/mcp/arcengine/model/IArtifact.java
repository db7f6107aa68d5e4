package com.landavex.mcp.arcengine.model;

/**
 * An interface representing artifacts. An artifact is an optional entity of a system
 * containing components.
 *
 */
public interface IArtifact
{
   /** The default dummy artifact used for components not contained in any other artifact. */
   public static final String DEFAULT = "default";
   
   /**
    * Required state of the artifact; Interface.isRequired delegates here through its parent.
    */
   public boolean isRequired();
   
   public void markAsReferenced();
}
