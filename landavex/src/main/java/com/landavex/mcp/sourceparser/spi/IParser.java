package com.landavex.mcp.sourceparser.spi;

import com.landavex.foundation.IProgressListener;
import com.landavex.mcp.sourceparser.model.Model;

import java.util.List;
import java.util.Map;

/**
 * Parses a project's sources into a {@link Model}.
 */
public interface IParser
{
    /**
     * Parses all sources again and makes the result the current model, also when it has syntax errors.
     */
    Model refresh(IProgressListener listener);

    /**
     * The model of the last refresh, else the one handed in at construction; may be null.
     */
    Model currentModel();

    /**
     * True when there is no current model or the sources on disk no longer match it.
     */
    boolean isStale();

    /**
     * Contradictions within the project configuration, checked against the current model.
     */
    List<String> configWarnings();

    /**
     * Module name to all its configured source roots, as written in the configuration.
     */
    Map<String, List<String>> moduleScope();
}
