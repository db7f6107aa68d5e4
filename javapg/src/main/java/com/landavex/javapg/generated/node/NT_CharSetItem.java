package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CharSetItem' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_CharSetItem extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node without a parent by passing null upward. Use the parent-taking constructor to
    * attach the node at creation.
    */
   public NT_CharSetItem()
   {
      this(null);
   }

   public NT_CharSetItem(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatch to visitCharSetItem through a cast. A visitor that is not a PGenVisitor causes a
    * ClassCastException here.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitCharSetItem(this);
   }

   public String getNodeName()
   {
      return "CharSetItem";
   }
}
