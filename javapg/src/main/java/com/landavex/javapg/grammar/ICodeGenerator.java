package com.landavex.javapg.grammar;

import com.landavex.javapg.common.FileManager;

/**
 * Writes one part of the generated code for a grammar; returns false on failure.
 */
public interface ICodeGenerator
{
    /**
     * Each generator writes its modules through mgr and reports any failure as false.
     */
    boolean generateCode(FileManager mgr, IGrammar grammar);
}
