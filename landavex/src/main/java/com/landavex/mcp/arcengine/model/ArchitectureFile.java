/*
 * Represents one architecture definition file as the root container of its artifacts, connection
 * schemes and artifact classes, plus required connections between artifacts. It caches derived
 * views: a flat list of all artifacts, a priority-sorted list of top-level artifacts and whether
 * the file can be checked; clear() discards these. Lifecycle flags record whether the model is
 * loaded, whether the file is used in apply or require, and whether it is checked. Marking it
 * checked adds unassigned-internal and unassigned-external children, and unmarking removes them.
 * Name lookups look only at direct children, so this file ends the upward resolution that elements
 * start.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.FileUtility;

import de.schlichtherle.truezip.file.TFile;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArchitectureFile extends FilePath implements IArchitectureDefinitionElement, IArchitectureElementContainer,
    IPhysicalArchitectureElement, IFile
{
    private final Set<RequiredConnection> m_requiredConnections = new THashSet<>();
    private final String m_relPath;
    private String m_contentFingerprint;
    private List<Artifact> m_sortedArtifacts;
    private List<Artifact> m_allArtifacts;
    private boolean m_isLogical = false;
    
    private Boolean m_canBeChecked;
    private boolean m_modelLoaded;
    private boolean m_usedInApplyOrRequire;
    private boolean m_checked;
    private boolean m_hasViolations;
    private boolean m_hasDeprecations;

    public ArchitectureFile(NamedElement parent, TFile file, String relPath)
    {
        super(parent, file);
        // Stores the relative path with forward slashes whatever separator the caller used.
        m_relPath = relPath.replace('\\', '/');
    }

    /**
     * Copies only file, relative path and fingerprint; flags, caches, error count and required
     * connections start fresh, and ArchitectureElementCloner refills the required connections.
     */
    public ArchitectureFile(NamedElement parent, ArchitectureFile other)
    {
        super(parent, other.getFile());
        m_relPath = other.m_relPath;
        m_contentFingerprint = other.m_contentFingerprint;
    }
    
    public String getRelPath()
    {
        return m_relPath;
    }

    public String getContentFingerprint()
    {
        return m_contentFingerprint;
    }

    public void setContentFingerprint(String contentFingerprint)
    {
        m_contentFingerprint = contentFingerprint;
    }

    public boolean isChecked()
    {
        return m_checked;
    }

    @Override
    public NamedElement getNamedElement()
    {
        return this;
    }

    public boolean isLogical()
    {
        return m_isLogical;
    }

    public void setLogical(boolean logical)
    {
        m_isLogical = logical;
    }

    /**
     * hasIssues turns true after the first incrementErrorCount and stays true; clear does not
     * touch this count.
     */
    private int m_errorCount;

    public boolean hasIssues()
    {
        return m_errorCount > 0;
    }

    public void incrementErrorCount()
    {
        ++m_errorCount;
    }

    public Collection<Artifact> getArtifacts()
    {
        // Built lazily: each top-level artifact is followed by whatever its collectNestedArtifacts
        // adds; clear() drops the cache.
        if(m_allArtifacts == null)
        {
            m_allArtifacts = new ArrayList<>();

            for(Artifact artifact : getChildren(Artifact.class))
            {
                m_allArtifacts.add(artifact);
                artifact.collectNestedArtifacts(m_allArtifacts);
            }
        }

        return m_allArtifacts;
    }

    public void addRequiredConnection(RequiredConnection requiredConnection)
    {
        assert requiredConnection != null : "Parameter 'requiredConnection' of method 'addRequiredConnection' must not be null";

        m_requiredConnections.add(requiredConnection);
    }

    public Collection<RequiredConnection> getRequiredConnections()
    {
        return Collections.unmodifiableCollection(m_requiredConnections);
    }

    @Override
    public ArchitectureFile getContainer()
    {
        return this;
    }
    
    /**
     * The applyNames are the ID of this file in apply/require calls:
     * <ul>
     * <li> identifying path without file extension
     * <li> the same without the leading "./"
     * <li> identifying path
     * <li> the same without the leading "./"
     * </ul>
     */
    @Override
    public List<String> getApplyNames()
    {
        String identifyingPath = getIdentifyingPath();

        List<String> applyNames = new ArrayList<>(4);

        String defaultApplyname = FileUtility.removeExtension(identifyingPath);
        applyNames.add(defaultApplyname); // Long name with slashes, without file extension
        // For example, "./arch/core.arc" gives "./arch/core", "arch/core", "./arch/core.arc" and
        // "arch/core.arc". The second and fourth entries drop the first two characters, so the
        // identifying path is expected to start with "./".
        applyNames.add(defaultApplyname.substring("./".length()));
        applyNames.add(identifyingPath);
        applyNames.add(identifyingPath.substring("./".length()));

        return applyNames;
    }

    /** getNewApplyName creates a new apply name for this file by replacing the base name with the given new name.
     */
    private String getNewApplyName(String name)
    {
        assert name != null && name.length() > 0 : "Parameter 'name' of method 'getNewApplyName' must not be empty";

        String currentApplyName = getApplyNames().get(1);
        
        // For example, current name "arch/core" with name "util" gives "arch/util"; with no slash
        // the new name is returned alone.
        int pos = currentApplyName.lastIndexOf("/");
        if(pos == -1)
        {
            return name;
        }
        return currentApplyName.substring(0, pos + 1) + name;
    }

    @Override
    public <T> T getArchitectureElement(String name, Class<T> clazz)
    {
        return getFirstChild(c -> c.getShortName().equals(name), clazz);
    }

    @Override
    public <T> T resolveName(String name, Class<T> clazz)
    {
        // Unlike ArchitectureElement.resolveName there is no parent fallback, so lookups end here.
        return getFirstChild(c -> c.getShortName().equals(name), clazz);
    }

    public void modelLoaded(boolean loaded)
    {
        if (m_modelLoaded != loaded)
        {
            m_modelLoaded = loaded;
        }
    }

    public boolean modelLoaded()
    {
        return m_modelLoaded;
    }

    public void usedInApplyOrRequire(boolean used)
    {
        if (m_usedInApplyOrRequire != used)
        {
            m_usedInApplyOrRequire = used;
        }
    }

    public boolean usedInApplyOrRequire()
    {
        return m_usedInApplyOrRequire;
    }

    public void checked(boolean checked)
    {
        // Acts only on a change, so repeated checked(true) calls do not add the unassigned
        // children twice.
        if (m_checked != checked)
        {
            m_checked = checked;
            if (m_checked)
            {
                addChild(new UnassignedInternal(this));
                addChild(new UnassignedExternal(this));
            }
            else
            {
                removeChildren(UnassignedElements.class);
            }
        }
    }

    public boolean canBeChecked()
    {
        if (m_canBeChecked == null)
        {
            // A file holding a required artifact at any depth cannot be checked; the answer is
            // cached until clear().
            m_canBeChecked = getChildrenRecursively(Artifact.class).stream().noneMatch(a -> a.isRequired());
        }
        return m_canBeChecked;
    }

    @Override
    public final boolean hasViolations()
    {
        return m_hasViolations;
    }

    @Override
    public final void setHasViolations(boolean hasViolations)
    {
        m_hasViolations = hasViolations;
    }

    @Override
    public final boolean hasDeprecations()
    {
        return m_hasDeprecations;
    }

    @Override
    public final void setHasDeprecations(boolean hasDeprecations)
    {
        m_hasDeprecations = hasDeprecations;
    }

    public List<Artifact> getArtifactsByPriority()
    {
        if (m_sortedArtifacts == null)
        {
            List<Artifact> children = getChildren(Artifact.class);

            m_sortedArtifacts = new ArrayList<>(children.size());

            // The original index breaks ties, so higher priority comes first and equal priorities
            // keep definition order. For example, priorities [1,3,1] at indices 0,1,2 sort to
            // index 1, then 0, then 2.
            Map<Artifact, Integer> orderMap = new THashMap<>();
            for (int i = 0; i < children.size(); i++)
            {
                orderMap.put(children.get(i), i);
            }

            children.sort((c1, c2) -> c1.getPriority() == c2.getPriority() ? orderMap.get(c1) - orderMap.get(c2)
                : c2.getPriority() - c1.getPriority());
            m_sortedArtifacts = children;
        }
        return Collections.unmodifiableList(m_sortedArtifacts);
    }

    public void clear(boolean clearAssignmentOnly)
    {
        // Cached views are always dropped. With clearAssignmentOnly false, architecture elements,
        // schemes and classes are also removed, lifecycle and violation flags are reset and
        // required connections are emptied. The checked and logical flags, fingerprint and error
        // count stay as they are.
        m_sortedArtifacts = null;
        m_allArtifacts = null;
        m_canBeChecked = null;

        if(!clearAssignmentOnly)
        {
            removeChildren(IArchitectureElement.class, ConnectionScheme.class, ArtifactClass.class);
            
            modelLoaded(false);
            usedInApplyOrRequire(false);
            m_hasViolations = false;
            m_hasDeprecations = false;
            m_requiredConnections.clear();
        }
    }

    public interface IVisitor extends INamedElementVisitor
    {
        void visitArchitectureFile(ArchitectureFile element);
    }

    @Override
    public void accept(INamedElementVisitor visitor)
    {
        assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";

        // Visitors implementing IVisitor get the file callback; others fall through to the base
        // handling.
        if(visitor instanceof IVisitor)
            ((IVisitor)visitor).visitArchitectureFile(this);
        else
            super.accept(visitor);
    }
}
