package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'DELETABLE' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_DELETABLE extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_DELETABLE()
   {
      this(null);
   }

   public T_DELETABLE(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitDELETABLE; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitDELETABLE(this);
   }

   public String getNodeName()
   {
      return "DELETABLE";
   }
}
