package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Relocation proposals that shrink package-cycle cyclicity while leaving component
 * cyclicity unchanged.
 *
 * @param packageCyclicityBefore current package-cycle cyclicity
 * @param packageCyclicityAfter package-cycle cyclicity after the proposed moves
 * @param componentCyclicityUnchanged whether component cyclicity stays the same
 * @param exhausted whether the search was capped
 * @param candidatesEvaluated candidates evaluated for moves
 * @param cycles advice per package cycle
 * @param refused aggregate of rejected candidates
 */
public record RelocationAdviceResult(long packageCyclicityBefore, long packageCyclicityAfter,
                                     boolean componentCyclicityUnchanged, boolean exhausted,
                                     int candidatesEvaluated, List<CycleAdvice> cycles,
                                     List<Refusal> refused)
{
   /**
    * The advice for one package cycle: its verdict, packages, cyclicity, proposed
    * relocations and weld.
    */
   public record CycleAdvice(String module, String verdict, List<String> packages,
                             long packageCyclicityBefore, long packageCyclicityAfter,
                             List<Relocation> relocations, Weld weld)
   {
   }

   /**
    * One proposed move of a component into another package, with package cyclicity before and
    * after, the package groups it dissolves, and how many imports must change.
    */
   public record Relocation(String componentId, String fromPackage, String suggestedPackage,
                            long packageCyclicityBefore, long packageCyclicityAfter,
                            List<List<String>> dissolves, int importsToUpdate)
   {
   }

   /**
    * A suggestion to weld packages instead of splitting them; the cycle can be
    * inspected with analyze_cycle on {@code analyzeCycleNode}.
    */
   public record Weld(String analyzeCycleNode, int componentCycleSize,
                      List<String> weldedPackages, String reason)
   {
   }

   /**
    * Rejected candidates are counted per reason rather than listed one by one, keeping the result
    * small when many candidates fail for the same reason.
    */
   public record Refusal(String reason, int count) {}
}
