package com.landavex.mcp.arcengine.parser;

import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.NamedElement;

import java.util.List;

/** Common interface to access the architecture file model. */
public interface IArchitectureProvider {
    /**
     * Retrieves the architecture file instance with the given identifying path (aka <code>./&lt;relative path&gt;</code>).
     * @param identifyingPath The identifying path.
     * @return Architecture file related to the path or <code>null</code> if no such file exists.
     */
    ArchitectureFile getArchitectureFile(String identifyingPath);

    /** Retrieve all available architecture files (even if they are currently not checked). */
    List<ArchitectureFile> getAvailableArchitectureFiles();

    /** Retrieve all checked architecture files. */
    List<ArchitectureFile> getCheckedArchitectureFiles();


    /**
     * Gets the Artifact instance containing the given ArchitectureElement. It is expected
     * that the given element is real member of at least one artifact
     * and no exception will be thrown if no artifact contains the element!
     * Use the flag 'toplevel' to determine if the artifact
     * directly located below the ArchitectureFile instance should be returned or
     * the nested one.
     *
     * @param file           The file used as entry point for the search.
     * @param element        The element that has to be element of an artifact.
     * @param toplevel       Determines which match to return (the top level artifact or the nested one).
     * @return The discovered artifact instance containing the element if any or <code>null</code> else
     */
    Artifact getParentArtifact(ArchitectureFile file, NamedElement element, boolean toplevel);
}
