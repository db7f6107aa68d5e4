/*
 * Base for named architecture elements that form a tree and claim assignable items through include
 * and exclude filters. Strong include filters propagate upward: adding one passes a clone to every
 * ArchitectureElement ancestor's inherited list. As a result, matches() at an ancestor can report
 * STRONG_INHERITED before it tests the ancestor's own filters. Names are built by walking parents,
 * either through all architecture ancestors (getName) or only those sharing the defining file
 * (getLocalName). clear() resets filter match state and recurses into clearable children, while
 * prepareForExtend and override move an element onto a new file and line, copying or dropping its
 * filters.
 */
package com.landavex.mcp.arcengine.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

public abstract class ArchitectureElement extends ArchitectureBaseElement implements IArchitectureElement
{
    /**
     * Order matters here, because matches() takes the first include filter that hits.
     */
    private List<IAssignableFilter> m_includeFilters;
    /**
     * Strong include filters handed up by descendants through addInheritedStrongIncludeFilter;
     * matches() tests them before this element's own filters unless told to skip them.
     */
    private List<IAssignableFilter> m_inheritedStrongFilters;
    private List<IAssignableFilter> m_excludeFilters;
    private String m_name; // Not final
    private FilePath m_definingFile;
    private int m_lineNumber;
    /**
     * -1 means not set; getContextLineNumber then falls back to m_lineNumber.
     */
    private int m_referencedFromLineNumber = -1;

    protected ArchitectureElement(NamedElement parent, String name, FilePath definingFile, int line)
    {
        super(parent);
        assert name != null && name.length() > 0 : "Parameter 'name' of method 'ArchitectureElement' must not be empty";
        m_name = name;
        m_definingFile = definingFile;
        m_lineNumber = line;
        m_includeFilters = new ArrayList<>(5);
        m_excludeFilters = new ArrayList<>(5);
        m_inheritedStrongFilters = new ArrayList<>(5);
    }

    /**
     * Copies name, file and line data from other but takes its three filter lists by reference, so
     * a filter added to either element shows up in both until prepareForExtend gives this one
     * private copies.
     */
    protected ArchitectureElement(NamedElement parent, ArchitectureElement other)
    {
        super(parent);
        m_name = other.m_name;
        m_definingFile = other.m_definingFile;
        m_lineNumber = other.m_lineNumber;
        // Note that the filters are simply reused
        m_includeFilters = other.m_includeFilters;
        m_excludeFilters = other.m_excludeFilters;
        m_inheritedStrongFilters = other.m_inheritedStrongFilters;
        m_referencedFromLineNumber = other.m_referencedFromLineNumber;
    }

    public List<IAssignableFilter> getIncludeFilters()
    {
        return Collections.unmodifiableList(m_includeFilters);
    }

    public boolean hasIncludeFilters()
    {
        return !m_includeFilters.isEmpty();
    }

    /**
     * True if any own include filter is strong or any strong filter was inherited from a
     * descendant.
     */
    public boolean hasStrongIncludes()
    {
        // Own one
        if(m_includeFilters.stream().anyMatch(f -> f.isStrong()))
            return true;

        // One that has been inherited
        return !m_inheritedStrongFilters.isEmpty();
    }

    public List<IAssignableFilter> getExcludeFilters()
    {
        return Collections.unmodifiableList(m_excludeFilters);
    }
  
    public boolean acceptsPatterns()
    {
        return true;
    }

    /** Returns the dot-separated name made of this element and its ancestors defined in the same file.
     */
    public String getLocalName()
    {
        // Names are pushed while walking up and popped afterwards to get root-first order. For
        // example, C under B under A, all in one file, gives "A.B.C"; if A lives in another file
        // the result is "B.C". Files are compared by reference, so an ancestor must hold the same
        // FilePath instance.
        Deque<String> stack = new ArrayDeque<>();
        FilePath myFile = m_definingFile;
        ArchitectureElement element = this;
        do
        {
            stack.push(element.m_name);
            NamedElement parent = element.getParent();
            element = parent instanceof ArchitectureElement ? (ArchitectureElement) parent : null;
            if(element != null && element.m_definingFile != myFile)
            {
                element = null;
            }
        }
        while(element != null);
        StringBuilder sb = new StringBuilder();
        while(!stack.isEmpty())
        {
            String namePart = stack.pop();
            if(sb.length() > 0)
            {
                sb.append('.');
            }
            sb.append(namePart);
        }
        return sb.toString();
    }

    public int getContextLineNumber()
    {
        return m_referencedFromLineNumber == -1 ? m_lineNumber : m_referencedFromLineNumber;
    }

    public final int getReferencedFromLineNumber()
    {
        return m_referencedFromLineNumber;
    }

    public void setReferencedFromLineNumber(int referencedFromLineNumber)
    {
        m_referencedFromLineNumber = referencedFromLineNumber;
        // Each child repeats this call, so the whole ArchitectureElement subtree gets the same
        // reference line.
        getChildren(ArchitectureElement.class).forEach(c -> c.setReferencedFromLineNumber(referencedFromLineNumber));
    }

    protected void prepareForExtend(FilePath definingFile, int line)
    {
        // Calls only the base-class clear, not this class's clear, so filter counters are not
        // reset here.
        super.clear();
        m_definingFile = definingFile;
        m_lineNumber = line;

        // Note that the filters are reused but copied here
        m_includeFilters = new ArrayList<>(m_includeFilters);
        m_excludeFilters = new ArrayList<>(m_excludeFilters);
        m_inheritedStrongFilters = new ArrayList<>(m_inheritedStrongFilters);
    }

    @Override
    public final String getShortName()
    {
        return m_name;
    }

    @Override
    public final String getName()
    {
        if(getParent() instanceof ArchitectureElement)
        {
            // For example, short name "C" under a parent named "A.B" gives "A.B.C"; the parent's
            // getName recurses further up.
            return String.format("%s.%s", getParent().getName(), m_name);
        }
        return m_name;
    }

    public void setName(String extractedName)
    {
        m_name = extractedName;
    }

    public abstract boolean isOptional();
    public boolean isDeprecated() { return false; }
    public boolean isAutoDefined() { return false; }

    public List<IAssignableFilter> getNonMatchingFilters()
    {
        // Deprecated, optional or empty elements report no unmatched filters; otherwise include
        // filters come first, then exclude filters, each with a matching count of zero.
        if(isDeprecated() || isOptional() || isEmpty())
            return Collections.emptyList();

        List<IAssignableFilter> result = new ArrayList<>();
        m_includeFilters.stream().filter(f -> f.getMatchingCount() == 0).forEach(f -> result.add(f));
        m_excludeFilters.stream().filter(f -> f.getMatchingCount() == 0).forEach(f -> result.add(f));
        return result;
    }

    @Override
    public boolean isEmpty()
    {
        // Empty only when the base reports empty and every ArchitectureElement child is
        // recursively empty; one non-empty descendant makes every ancestor non-empty.
        if(!super.isEmpty())
            return false;

        for(ArchitectureElement child : getChildren(ArchitectureElement.class))
        {
            if(!child.isEmpty())
                return false;
        }
        
        return true;
    }

    public FilePath getDefiningFile()
    {
        return m_definingFile;
    }

    @Override
    public int getLineNumber()
    {
        return m_lineNumber;
    }

    public enum MatchCategory { NONE, WEAK, STRONG, STRONG_INHERITED };

    /**
     * An inherited strong filter wins at once and ignores this element's excludes. Otherwise the
     * first matching own include decides STRONG or WEAK, and any matching exclude turns that into
     * NONE. For example, an item hit by a weak include and by an exclude yields NONE, while the
     * same item hit by an inherited strong filter yields STRONG_INHERITED.
     */
    protected final MatchCategory matches(IAssignableToArtifact assignable, boolean skipInheritedPatterns)
    {
        assert assignable != null : "Parameter 'assignable' of method 'matches' must not be null";
        
        if(!skipInheritedPatterns)
        {
            for(IAssignableFilter filter : m_inheritedStrongFilters)
            {
                if(filter.matches(assignable))
                    return MatchCategory.STRONG_INHERITED;
            }
        }

        // Test own filters
        MatchCategory result = MatchCategory.NONE;
        for(IAssignableFilter filter : m_includeFilters)
        {
            if(filter.matches(assignable))
            {
                result = filter.isStrong() ? MatchCategory.STRONG : MatchCategory.WEAK;
                break;
            }
        }

        // EXCLUDE
        if(result != MatchCategory.NONE && isExcluded(assignable))
        {
            result = MatchCategory.NONE;
        }

        return result;
    }

    protected boolean isExcluded(IAssignableToArtifact element)
    {
        for(IAssignableFilter filter : m_excludeFilters)
        {
            if(filter.matches(element))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void clear()
    {
        // Resets counters in all three lists so getNonMatchingFilters reflects only the next
        // assignment; children are cleared before the base state.
        m_includeFilters.forEach(f -> f.reset());
        m_excludeFilters.forEach(f -> f.reset());
        m_inheritedStrongFilters.forEach(f -> f.reset());
        getChildren(IClearableArchitectureElement.class).forEach(c -> c.clear());
        super.clear();
    }

    /**
     * Adds the same instance at every ancestor level; the recursion ends when no
     * ArchitectureElement parent remains.
     */
    protected final void addInheritedStrongIncludeFilter(IAssignableFilter filter)
    {
        assert filter != null : "Parameter 'filter' of method 'addInheritedStrongIncludeFilter' must not be null";
        assert filter.isStrong() : "Only can add strong filters in 'addInheritedStrongIncludeFilter'";

        m_inheritedStrongFilters.add(filter);
        ArchitectureElement parent = getParent(ArchitectureElement.class);
        if(parent != null)
            parent.addInheritedStrongIncludeFilter(filter);
    }

    public final void addIncludeFilter(IAssignableFilter filter)
    {
        assert filter != null : "Parameter 'filter' of method 'addIncludeFilter' must not be null";

        m_includeFilters.add(filter);
        if(filter.isStrong())
        {
            ArchitectureElement parent = getParent(ArchitectureElement.class);
            if(parent != null)
                parent.addInheritedStrongIncludeFilter(filter.clone());
        }
    }

    protected final List<IAssignableFilter> getStrongIncludeFilters()
    {
        return m_includeFilters.stream().filter(f -> f.isStrong()).collect(Collectors.toList());
    }

    public final void addExcludeFilter(IAssignableFilter filter)
    {
        assert filter != null : "Parameter 'filter' of method 'addIncludeFilter' must not be null";

        m_excludeFilters.add(filter);
    }

    public final <T> T resolveName(String name, Class<T> clazz)
    {
        // Looks for a direct child with that short name first.
        T result = getFirstChild(c -> c.getShortName().equals(name), clazz);
        // When nothing is found or the hit is a required IArtifact, the parent container is asked,
        // and its answer replaces the local one only if non-null. So a required artifact is
        // returned only when no ancestor resolves the name. The parent must implement
        // IArchitectureElementContainer or the cast throws.
        if(result == null || (result instanceof IArtifact && ((IArtifact)result).isRequired()))
        {
            IArchitectureElementContainer parent = (IArchitectureElementContainer) getParent();
            T parentResult = parent.resolveName(name, clazz);
            if(parentResult != null)
            {
                result = parentResult;
            }
        }

        return result;
    }

    /**
     * Like prepareForExtend, but then drops the own include and exclude filters, keeping only the
     * copied inherited strong ones.
     */
    protected void override(FilePath definingFile, int line)
    {
        prepareForExtend(definingFile, line);
        m_includeFilters = new ArrayList<>(5);
        m_excludeFilters = new ArrayList<>(5);
    }

    /** ignoreInModelRepresentation returns true if this element is not written into the model representation.
     */
    public boolean ignoreInModelRepresentation()
    {
        return false;
    }

    public final String getDefinitionInfo()
    {
        FilePath file = getDefiningFile();
        if(file != null)
        {
            int line = getLineNumber();
            return file.getIdentifyingPath() + (line == -1 ? "" : " in line " + line);
        }
        return "";
    }

    
    public interface IVisitor extends INamedElementVisitor
    {
        void visitArchitectureElement(ArchitectureElement element);
    }

    @Override
    public void accept(INamedElementVisitor visitor)
    {
        assert visitor != null : "Parameter 'visitor' of method 'accept' must not be null";

        // Visitors implementing IVisitor get the ArchitectureElement callback; others fall through
        // to the base handling.
        if(visitor instanceof IVisitor)
            ((IVisitor)visitor).visitArchitectureElement(this);
        else
            super.accept(visitor);
    }
}
