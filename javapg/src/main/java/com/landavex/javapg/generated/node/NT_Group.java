package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'group' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Group extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node, with null passed up. This is appropriate for roots or nodes placed
    * into the tree afterwards.
    */
   public NT_Group()
   {
      this(null);
   }

   public NT_Group(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitGroup via a cast. Visitors that are not PGenVisitor instances raise
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitGroup(this);
   }

   public String getNodeName()
   {
      return "Group";
   }
}
