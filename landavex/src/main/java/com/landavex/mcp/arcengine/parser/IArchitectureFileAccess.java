package com.landavex.mcp.arcengine.parser;

import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.IAssignableAttributeRetrieverProvider;

/** Common interface used by the architecture file loader to access already loaded arc files. */
public interface IArchitectureFileAccess extends IAssignableAttributeRetrieverProvider {

    /**
     * Gets the architecture file object associated with the given identifying path.
     * Returns <code>null</code> or the already loaded file
     * @param identifyingPath The identifying path of the file
     * @return Architecture file object loaded from the relative path
     */
    ArchitectureFile getArchitectureFile(String identifyingPath);

    /** Deletes all arc files from the local cache. */
    void clearArchitectureFiles();

    /** Stores the loaded arc file in the arc file storage. */
    void storeArchitectureFile(final String fileName, final ArchitectureFile archFile);

}
