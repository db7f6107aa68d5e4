package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'tokSeq' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_TokSeq extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node through the InnerNode constructor with null. Attach it later, or
    * pass the parent directly.
    */
   public NT_TokSeq()
   {
      this(null);
   }

   public NT_TokSeq(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitTokSeq after a cast. A visitor not derived from PGenVisitor triggers
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTokSeq(this);
   }

   public String getNodeName()
   {
      return "TokSeq";
   }
}
