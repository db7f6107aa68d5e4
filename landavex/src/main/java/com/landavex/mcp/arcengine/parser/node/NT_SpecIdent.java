package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'specIdent' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class NT_SpecIdent extends com.landavex.javapg.runtime.tree.InnerNode
{
   public NT_SpecIdent()
   {
      this(null);
   }

   public NT_SpecIdent(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any Visitor that is not an ArchitectureVisitor throws ClassCastException here, and a null
    * visitor throws NullPointerException. Otherwise this calls visitSpecIdent(this).
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitSpecIdent(this);
   }

   public String getNodeName()
   {
      return "SpecIdent";
   }
}
