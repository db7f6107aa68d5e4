package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'PRECIOUS' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_PRECIOUS extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_PRECIOUS()
   {
      this(null);
   }

   public T_PRECIOUS(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitPRECIOUS; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPRECIOUS(this);
   }

   public String getNodeName()
   {
      return "PRECIOUS";
   }
}
