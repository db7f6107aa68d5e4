package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'IDENT' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_IDENT extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_IDENT()
   {
      this(null);
   }

   public T_IDENT(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitIDENT; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitIDENT(this);
   }

   public String getNodeName()
   {
      return "IDENT";
   }
}
