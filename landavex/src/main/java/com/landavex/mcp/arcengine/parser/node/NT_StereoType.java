package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'stereoType' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class NT_StereoType extends com.landavex.javapg.runtime.tree.InnerNode
{
   public NT_StereoType()
   {
      this(null);
   }

   public NT_StereoType(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any Visitor that is not an ArchitectureVisitor throws ClassCastException here, and a null
    * visitor throws NullPointerException. Otherwise this calls visitStereoType(this).
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitStereoType(this);
   }

   public String getNodeName()
   {
      return "StereoType";
   }
}
