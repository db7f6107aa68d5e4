package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'IGNORABLE' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_IGNORABLE extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_IGNORABLE()
   {
      this(null);
   }

   public T_IGNORABLE(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitIGNORABLE; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitIGNORABLE(this);
   }

   public String getNodeName()
   {
      return "IGNORABLE";
   }
}
