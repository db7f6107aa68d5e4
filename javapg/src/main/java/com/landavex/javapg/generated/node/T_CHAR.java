package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CHAR' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_CHAR extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_CHAR()
   {
      this(null);
   }

   public T_CHAR(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitCHAR; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitCHAR(this);
   }

   public String getNodeName()
   {
      return "CHAR";
   }
}
