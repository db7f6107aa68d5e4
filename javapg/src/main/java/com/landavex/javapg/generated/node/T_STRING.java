package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'STRING' token node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class T_STRING extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_STRING()
   {
      this(null);
   }

   public T_STRING(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitSTRING; any visitor that is not a PGenVisitor makes this cast throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitSTRING(this);
   }

   public String getNodeName()
   {
      return "STRING";
   }
}
