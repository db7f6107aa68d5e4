package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'VARIABLE' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_VARIABLE extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_VARIABLE()
   {
      this(null);
   }

   public T_VARIABLE(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitVARIABLE; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitVARIABLE(this);
   }

   public String getNodeName()
   {
      return "VARIABLE";
   }
}
