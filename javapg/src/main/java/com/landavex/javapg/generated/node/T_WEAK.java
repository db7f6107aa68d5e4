package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'WEAK' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_WEAK extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_WEAK()
   {
      this(null);
   }

   public T_WEAK(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitWEAK; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitWEAK(this);
   }

   public String getNodeName()
   {
      return "WEAK";
   }
}
