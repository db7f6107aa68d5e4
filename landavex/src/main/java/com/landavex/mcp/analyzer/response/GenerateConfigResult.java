package com.landavex.mcp.analyzer.response;

import java.util.List;

/**
 * Result of generating a config.architecture.json.
 *
 * @param configFile path of the written config
 * @param modules modules written into the config
 * @param addedModules modules added to the config
 * @param removedModules modules dropped from the config
 * @param moduleIncludes include patterns set for the modules
 * @param moduleExcludes exclude patterns set for the modules
 * @param sourceFilesIndexed source files indexed
 * @param warnings warnings raised during generation
 * @param arcFilesLoaded arc files loaded by this call
 * @param rescan the source scan over the loaded config
 */
public record GenerateConfigResult(String configFile, List<String> modules, List<String> addedModules, List<String> removedModules, List<String> moduleIncludes, List<String> moduleExcludes, int sourceFilesIndexed, List<String> warnings, int arcFilesLoaded,
                                   RescanSourcesResult rescan)
{

}
