package com.landavex.mcp.arcengine.parser;

import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.DirectoryPath;
import com.landavex.mcp.arcengine.model.IAssignableToArtifact;
import com.landavex.mcp.arcengine.model.NamedElement;
import com.landavex.mcp.arcengine.model.UnassignedInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common implementation for using architecture elements from
 * parsed arc files.
 */
public abstract class ArchitectureProvider implements IArchitectureProvider, IArchitectureFileAccess {
    /**
     * Keys are identifying paths starting with "./"; the TreeMap keeps the lists returned below
     * sorted by path.
     */
    private final Map<String, ArchitectureFile>  m_architectureFiles = new TreeMap<>();
    /**
     * Only ever cleared in the shown code, together with the file cache.
     */
    private final Map<String, String>            m_architectureFilesForCompilation =  new LinkedHashMap<>();


    protected ArchitectureProvider() {
    }

    /** Stores a given ArchitectureFile instance in the compilation cache of this provider. */
    protected final ArchitectureFile addArchitectureFile(final ArchitectureFile architectureFile) {
        assert architectureFile != null : "Parameter 'architectureFile' of method 'addArchitectureFile' must not be null";
        // Returns the instance previously stored under the same identifying path, or null.
        return m_architectureFiles.put(architectureFile.getIdentifyingPath(), architectureFile);
    }

    /** Removes the given architecture file from the compilation cache of this provider. */
    protected final ArchitectureFile removeArchitectureFile(final String identifyingPath) {
        assert identifyingPath != null && identifyingPath.length() > 0 : "Parameter 'identifyingPath' of method 'removeArchitectureFile' must not be empty";
        return m_architectureFiles.remove(identifyingPath);
    }

    /** @inheritDoc */
    @Override
    public final ArchitectureFile getArchitectureFile(final String identifyingPath) {
        assert identifyingPath != null && identifyingPath.length() > 0 : "Parameter 'identifyingPath' of method 'getArchitectureFile' must not be empty";
        // A path given without the "./" prefix is normalised first, so "a.arc" and "./a.arc" find
        // the same file.
        return !identifyingPath.startsWith("./") ?
               m_architectureFiles.get("./" + identifyingPath) :
               m_architectureFiles.get(identifyingPath);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void storeArchitectureFile(String identifyingPath, ArchitectureFile architectureFile) {
        // The key is stored as given, with no "./" normalisation, so callers must pass the
        // prefixed form to be found again.
        m_architectureFiles.put(identifyingPath, architectureFile);
    }


    /**
     * @inheritDoc
     */
    @Override
    public void clearArchitectureFiles() {
        // The loader calls this after each outermost load, so files stored while loading are only
        // cached for the duration of that load.
        m_architectureFiles.clear();
    }

    /** @inheritDoc */
    @Override
    public final List<ArchitectureFile> getAvailableArchitectureFiles() {
        return new ArrayList<>(m_architectureFiles.values());
    }

    /** @inheritDoc */
    @Override
    public final List<ArchitectureFile> getCheckedArchitectureFiles() {
        return new ArrayList<>(m_architectureFiles.values());
    }

    /** Clears all cached information about arc file or other compilation related artifacts. */
    protected final void removeAllCachedArchitectureFileRelatedInfo() {
        m_architectureFiles.clear();
        m_architectureFilesForCompilation.clear();
    }

    /**
     * Matches artifactPath entries from index onwards, one nesting level per entry; the first
     * child with a matching short name wins, and there is no backtracking to siblings.
     */
    private Artifact findArtifact(final List<Artifact> artifacts,
                                  final List<String> artifactPath,
                                  final int index) {
        assert artifacts != null : "Parameter 'artifacts' of method 'findArtifact' must not be null";
        assert artifactPath != null : "Parameter 'artifactPath' of method 'findArtifact' must not be null";

        // The index must be within artifactPath; find(String) starts at 1, so a path naming only
        // the file throws here.
        final String nextArtifactNameToMatch = artifactPath.get(index);
        for (final Artifact nextArtifact : artifacts) {
            if (nextArtifact.getShortName().equals(nextArtifactNameToMatch)) {
                if (index < artifactPath.size() - 1) {
                    return findArtifact(nextArtifact.getChildren(Artifact.class), artifactPath, index + 1);
                } else {
                    return nextArtifact;
                }
            }
        }
        return null;
    }

    /**
     * Finds the Artifact instance with the given full artifact path, whose first part identifies the architecture file.
     * @param artifactPath Unique artifact identifier.
     * @return The found artifact or <code>null</code>.
     */
    public Artifact find(final String artifactPath) {
        assert artifactPath != null && !artifactPath.isEmpty() : "Parameter 'artifactPath' of method 'find' must not be empty";
        final List<String> parts = Artifact.getArtifactPathParts(artifactPath);
        assert !parts.isEmpty() : "'parts' must not be empty";

        // The first path part names the architecture file; the remaining parts name nested
        // artifacts below it.
        final ArchitectureFile architectureFile = getArchitectureFile(parts.get(0));
        return architectureFile != null
                ? findArtifact(architectureFile.getChildren(Artifact.class), parts, 1)
                : null;
    }

    /**
     * Depth first, parents before children, so the outermost artifact that contains the
     * assignables is returned.
     */
    private Artifact find(final Artifact artifact, final Collection<? extends IAssignableToArtifact> assignables) {
        assert artifact != null : "Parameter 'artifact' of method 'find' must not be null";
        assert assignables != null : "Parameter 'assignables' of method 'find' must not be null";

        if (artifact.contains(assignables)) {
            return artifact;
        }

        for (final Artifact nextArtifact : artifact.getChildren(Artifact.class)) {
            final Artifact found = find(nextArtifact, assignables);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    private Artifact find(
            final ArchitectureFile file,
            final Collection<? extends IAssignableToArtifact> assignables,
            final boolean toplevel) {
        assert file != null : "Parameter 'file' of method 'find' must not be null";
        assert assignables != null : "Parameter 'assignables' of method 'find' must not be null";

        final List<Artifact> artifactChildren = file.getChildren(Artifact.class);
        // Only top-level artifacts are searched in order; the first hit decides, and toplevel
        // picks between that top-level artifact and the matching artifact found inside it.
        if (!artifactChildren.isEmpty()) {
            for (final Artifact nextArtifact : artifactChildren) {
                final Artifact found = find(nextArtifact, assignables);
                if (found != null) {
                    return toplevel
                            ? nextArtifact
                            : found;
                }
            }
        }

        return null;
    }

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
    @Override
    public Artifact getParentArtifact(final ArchitectureFile file, final NamedElement element, final boolean toplevel) {
        assert file != null : "Parameter 'file' of method 'getParentArtifact' must not be null";
        assert element != null : "Parameter 'element' of method 'getParentArtifact' must not be null";
        assert element instanceof IAssignableToArtifact : "Parameter 'element' must be an instance of IAssignableToArtifact";

        return find(file, Collections.singletonList((IAssignableToArtifact) element), toplevel);
    }

    /**
     * Assumes the file has a DirectoryPath ancestor; if it has none, getUnassignedInternalNode
     * fails on the null result.
     */
    protected DirectoryPath getArchitectureDirectory(final ArchitectureFile file) {
        assert file != null : "Parameter 'file' of method 'getArchitectureDirectory' must not be null";
        return file.getParent(DirectoryPath.class);
    }

    protected final UnassignedInternal getUnassignedInternalNode(final ArchitectureFile file) {
        assert file != null : "Parameter 'file' of method 'getUnassignedInternalNode' must not be null";
        // Returns the first UnassignedInternal child of the directory, or null if there is none.
        return getArchitectureDirectory(file).getChildren(UnassignedInternal.class).stream().findFirst().orElse(null);
    }
}
