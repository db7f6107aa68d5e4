package com.landavex.mcp.analyzer.model;

/**
 * A baseline whose stored revision could not be verified against current sources.
 *
 * @param name the baseline name
 * @param active whether the baseline is active
 * @param status why it is flagged
 * @param reason human-readable detail
 */
public record BaselineDrift(String name, boolean active, Status status, String reason)
{
   /** Drift classification. */
   public enum Status
   {
      /** The stored revision no longer matches the sources; the entry may be stale. */
      DRIFTED,

      /** The baseline could not be verified. */
      UNVERIFIABLE
   }
}
