package com.landavex.mcp.arcengine.parser;

import com.landavex.mcp.arcengine.model.ArchitectureFile;

/** Common interface to report errors during the process of reading and validating arc files. */
public interface IErrorSink {
    /**
     * Errors are reported per file and line, with no column.
     */
    void reportError(ArchitectureFile file, int line, String msg);

    /**
     * Reports whether any error has been reported.
     */
    boolean hasErrors();
}
