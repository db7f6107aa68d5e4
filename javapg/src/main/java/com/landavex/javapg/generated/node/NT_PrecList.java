package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'precList' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_PrecList extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent, passing null to InnerNode. Use the other constructor to set
    * the parent at creation.
    */
   public NT_PrecList()
   {
      this(null);
   }

   public NT_PrecList(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes to visitPrecList. The cast means a visitor outside PGenVisitor fails with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPrecList(this);
   }

   public String getNodeName()
   {
      return "PrecList";
   }
}
