/*
 * Looks up an attribute retriever by name and names the default one.
 */
package com.landavex.mcp.arcengine.model;

public interface IAssignableAttributeRetrieverProvider
{
   public IAssignableAttributeRetriever getAttributeRetriever(String name);
   public String getDefaultRetrieverName();
}
