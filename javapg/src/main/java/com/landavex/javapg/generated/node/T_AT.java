package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'AT' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_AT extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_AT()
   {
      this(null);
   }

   public T_AT(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitAT; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitAT(this);
   }

   public String getNodeName()
   {
      return "AT";
   }
}
