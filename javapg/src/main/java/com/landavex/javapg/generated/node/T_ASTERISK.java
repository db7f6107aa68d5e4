package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'ASTERISK' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_ASTERISK extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_ASTERISK()
   {
      this(null);
   }

   public T_ASTERISK(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitASTERISK; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitASTERISK(this);
   }

   public String getNodeName()
   {
      return "ASTERISK";
   }
}
