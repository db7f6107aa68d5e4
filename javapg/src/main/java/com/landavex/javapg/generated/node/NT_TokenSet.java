package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'tokenSet' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_TokenSet extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by passing null to InnerNode. Use the other constructor to attach
    * it at creation.
    */
   public NT_TokenSet()
   {
      this(null);
   }

   public NT_TokenSet(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitTokenSet via a cast. Non-PGenVisitor visitors raise ClassCastException
    * here.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTokenSet(this);
   }

   public String getNodeName()
   {
      return "TokenSet";
   }
}
