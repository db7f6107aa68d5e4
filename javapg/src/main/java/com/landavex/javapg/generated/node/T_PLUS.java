package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'PLUS' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_PLUS extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_PLUS()
   {
      this(null);
   }

   public T_PLUS(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitPLUS; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPLUS(this);
   }

   public String getNodeName()
   {
      return "PLUS";
   }
}
