package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'tokenDecl' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_TokenDecl extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent by delegating upward. Suitable when the tree position is
    * set afterwards.
    */
   public NT_TokenDecl()
   {
      this(null);
   }

   public NT_TokenDecl(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes to visitTokenDecl. The cast fails with ClassCastException for visitors that are not
    * PGenVisitor.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTokenDecl(this);
   }

   public String getNodeName()
   {
      return "TokenDecl";
   }
}
