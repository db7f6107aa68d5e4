package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'ATBOL' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_ATBOL extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_ATBOL()
   {
      this(null);
   }

   public T_ATBOL(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitATBOL; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitATBOL(this);
   }

   public String getNodeName()
   {
      return "ATBOL";
   }
}
