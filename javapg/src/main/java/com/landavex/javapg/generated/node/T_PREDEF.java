package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'PREDEF' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_PREDEF extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_PREDEF()
   {
      this(null);
   }

   public T_PREDEF(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitPREDEF; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPREDEF(this);
   }

   public String getNodeName()
   {
      return "PREDEF";
   }
}
