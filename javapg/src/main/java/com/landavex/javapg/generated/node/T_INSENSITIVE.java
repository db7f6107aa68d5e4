package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'INSENSITIVE' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_INSENSITIVE extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_INSENSITIVE()
   {
      this(null);
   }

   public T_INSENSITIVE(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitINSENSITIVE; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitINSENSITIVE(this);
   }

   public String getNodeName()
   {
      return "INSENSITIVE";
   }
}
