package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'OPT' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_OPT extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_OPT()
   {
      this(null);
   }

   public T_OPT(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitOPT; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitOPT(this);
   }

   public String getNodeName()
   {
      return "OPT";
   }
}
