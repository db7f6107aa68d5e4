package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'seq' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Seq extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by delegating null to InnerNode. It fits roots or later attachment.
    */
   public NT_Seq()
   {
      this(null);
   }

   public NT_Seq(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes to visitSeq. Only PGenVisitor subclasses pass the cast; others throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitSeq(this);
   }

   public String getNodeName()
   {
      return "Seq";
   }
}
