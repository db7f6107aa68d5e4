package com.landavex.mcp.arcengine.parser;

import com.landavex.mcp.arcengine.model.ArchitectureFile;

import java.util.function.Consumer;

/** This interface allows to read and compile arc files and return the corresponding <code>ArchitectureFile</code> object */
public interface IArchitectureFileLoader {

    /**
     * Makes an arc file "known", deals with the arc file's path name.
     * @param name The name of the architecture file to get.
     * @param errorMessageConsumer Message sink for reporting error messages.
     * @return The ArchitectureFile instance discovered (or created). If no arc file could be located at
     *         the given path <code>null</code> will be returned.
     */
    ArchitectureFile loadArchitectureFile(String name, Consumer<String> errorMessageConsumer);

}
