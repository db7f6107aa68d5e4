package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'pattern' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Pattern extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by delegating null. It is for roots or for nodes whose parent is
    * assigned afterwards.
    */
   public NT_Pattern()
   {
      this(null);
   }

   public NT_Pattern(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitPattern after a cast. Only PGenVisitor subclasses work here; others throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPattern(this);
   }

   public String getNodeName()
   {
      return "Pattern";
   }
}
