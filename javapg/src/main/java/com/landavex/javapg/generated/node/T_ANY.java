package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'ANY' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_ANY extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_ANY()
   {
      this(null);
   }

   public T_ANY(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitANY; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitANY(this);
   }

   public String getNodeName()
   {
      return "ANY";
   }
}
