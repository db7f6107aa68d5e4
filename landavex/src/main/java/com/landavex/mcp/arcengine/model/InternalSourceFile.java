/*
 * Represents a source file that can be assigned to an artifact and is its own named element, with
 * no parent. It is identified by a slash-separated filter name whose first segment is the module
 * and whose last segment is the short name. The two-argument constructor records an existing file
 * with its relative path, while the one-argument constructor marks the file as new and leaves the
 * path null.
 */
package com.landavex.mcp.arcengine.model;

@SuppressWarnings("squid:S418")
public class InternalSourceFile extends NamedElement implements IAssignableToArtifact
{
   private final String m_relativeSourcePath;
   private final String m_filterName;
   private boolean m_isNew;

   public InternalSourceFile(final String filterName, final String relativeSourcePath)
   {
      super(null);
      assert filterName != null;
      assert !filterName.isEmpty();
      assert relativeSourcePath != null;

      m_isNew = false;
      m_filterName = filterName;
      m_relativeSourcePath = relativeSourcePath;
   }

   public InternalSourceFile(final String filterName)
   {
      super(null);
      assert filterName != null;
      assert !filterName.isEmpty();

      int slashPos = filterName.indexOf('/');
      // Requires a slash after at least one character, so that getModule has a non-empty module to
      // cut.
      assert slashPos > 0;

      m_relativeSourcePath = null;
      m_isNew = true;
      m_filterName = filterName;
   }

   @Override
   public boolean isNew()
   {
      return m_isNew;
   }

   public String getModule()
   {
      // For the filter name core/src/A.java this returns core; without a slash, indexOf gives -1
      // and substring throws.
      int firstSlash = m_filterName.indexOf('/');
      return m_filterName.substring(0, firstSlash);
   }

   @Override
   public String getShortName()
   {
      // For core/src/A.java this returns A.java.
      int lastSlash = m_filterName.lastIndexOf('/');
      assert (lastSlash > 0);
      return m_filterName.substring(lastSlash + 1);
   }

   @Override
   public String getName()
   {
      return m_filterName;
   }   

   @Override
   public boolean isValid()
   {
      return true;
   }

   @Override
   public NamedElement getNamedElement()
   {
      return this;
   }

   @Override
   public String getArchitectureFilterName()
   {
      return m_filterName;
   }

}
