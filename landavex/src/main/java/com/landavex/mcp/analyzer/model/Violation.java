package com.landavex.mcp.analyzer.model;

import com.landavex.mcp.arcengine.result.VerdictStatus;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;

/**
 * An arc rule violation reported by the arc engine, carrying every breaking edge.
 *
 * @param arcFile arc file that reported it
 * @param fromArtifact artifact the dependency starts in
 * @param toArtifact artifact that is referenced
 * @param verdict the verdict
 * @param edges the breaking edges ({@link #getFrom()}/{@link #getTo()} expose the first)
 */
public record Violation(String arcFile, String fromArtifact, String toArtifact, VerdictStatus verdict, List<Model.Edge> edges)
{
   /** Source of the first breaking edge. */
   public String getFrom()
   {
      // Requires at least one edge; an empty edge list throws NoSuchElementException here and in
      // getTo.
      return edges.getFirst().from();
   }

   /** Counterpart of {@link #getFrom()}. */
   public String getTo()
   {
      // Both accessors read the same first edge, so from and to always describe one single edge.
      return edges.getFirst().to();
   }
}
