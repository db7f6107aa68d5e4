package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'rhs' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Rhs extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by passing null upward. Suitable for roots or for nodes attached
    * later.
    */
   public NT_Rhs()
   {
      this(null);
   }

   public NT_Rhs(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitRhs via a cast. A non-PGenVisitor visitor raises ClassCastException here.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitRhs(this);
   }

   public String getNodeName()
   {
      return "Rhs";
   }
}
