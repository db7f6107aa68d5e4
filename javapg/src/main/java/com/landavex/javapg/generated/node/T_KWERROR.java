package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'KWERROR' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_KWERROR extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_KWERROR()
   {
      this(null);
   }

   public T_KWERROR(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitKWERROR; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitKWERROR(this);
   }

   public String getNodeName()
   {
      return "KWERROR";
   }
}
