package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Per-file outcome of a batch reload.
 *
 * @param reloaded files that loaded cleanly
 * @param failed files whose load errored, with the errors of each
 * @param rescan the source-tree scan over the refreshed rules
 */
public record ReloadAllResult(List<ReloadedArcFile> reloaded, List<FailedArcFile> failed, RescanSourcesResult rescan)
{
   /**
    * A file that loaded without errors.
    */
   public record ReloadedArcFile(String file) {}

   /**
    * A file whose load failed, carrying all of its errors.
    */
   public record FailedArcFile(String file, List<String> errors) {}
}
