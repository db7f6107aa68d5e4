package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'TOKEN' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_TOKEN extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_TOKEN()
   {
      this(null);
   }

   public T_TOKEN(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitTOKEN; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTOKEN(this);
   }

   public String getNodeName()
   {
      return "TOKEN";
   }
}
