package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'KWSKIP' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_KWSKIP extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_KWSKIP()
   {
      this(null);
   }

   public T_KWSKIP(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitKWSKIP; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitKWSKIP(this);
   }

   public String getNodeName()
   {
      return "KWSKIP";
   }
}
