/*
 * Supplies an assignable's architecture filter name as an attribute, caching the name per named
 * element through its base class's datum storage so it is fetched from the assignable only once.
 * NAME serves as both long and short name.
 */
package com.landavex.mcp.arcengine.model;

/** ArchitectureFilterNameRetriever retrieves the architecture filter name of an assignable.
 */
public final class ArchitectureFilterNameRetriever extends AssignableAttributeRetriever<NamedElement>
{
    public static final String NAME = "ArchitectureFilterName";

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getShortName()
    {
        return NAME;
    }

    private String getAttribute(IAssignableToArtifact assignable)
    {
        assert assignable != null : "Parameter 'assignable' of method 'getAttribute' must not be null";

        NamedElement element = assignable.getNamedElement();
        String datum = getDatum(element);
        // A missing datum means this element was never asked before; the name is fetched and
        // stored, so later calls for any assignable with the same named element reuse it.
        if(datum == null)
        {
            datum = assignable.getArchitectureFilterName();
            assert datum != null && datum.length() > 0 : "'datum' of method 'getAttribute' must not be empty: " + assignable;
            setDatum(element, datum);
        }

        return createAttribute(datum);
    }

    @Override
    protected String computeAttributeForComponent(IAssignableToArtifact assignable, String[] params)
    {
        assert assignable != null : "Parameter 'assignable' of method 'computeAttributeForComponents' must not be null";
        
        // params is ignored; every component gets the same cached name.
        return getAttribute(assignable);
    }
}
