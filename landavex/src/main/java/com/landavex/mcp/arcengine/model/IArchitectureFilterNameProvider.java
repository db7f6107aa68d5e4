package com.landavex.mcp.arcengine.model;

public interface IArchitectureFilterNameProvider
{
   public static final String ASSIGNABLE_PHYSICAL = "Component";
   public static final String ASSIGNABLE_LOGICAL = "Top-Level Programming Element";

   /** The name for ADR elements in logical view */
   public static final String ARCHITECTURE_FILTER_NAME_LOGICAL = "Architecture Filter Name Logical";
   /** The name for ADR elements in physical view */
   public static final String ARCHITECTURE_FILTER_NAME_PHYSICAL = "Architecture Filter Name Physical";

   /**
    * The default of an empty string means no filter name; implementors that take part in
    * architecture filtering override it.
    */
   public default String getArchitectureFilterName()
   {
      return "";
   }
}
