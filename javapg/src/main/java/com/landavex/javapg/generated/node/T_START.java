package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'START' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_START extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_START()
   {
      this(null);
   }

   public T_START(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitSTART; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitSTART(this);
   }

   public String getNodeName()
   {
      return "START";
   }
}
