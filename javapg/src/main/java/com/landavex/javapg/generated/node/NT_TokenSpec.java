package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'tokenSpec' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_TokenSpec extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent by delegating null upward. This is appropriate for roots or for
    * nodes linked later.
    */
   public NT_TokenSpec()
   {
      this(null);
   }

   public NT_TokenSpec(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitTokenSpec after casting. Visitors outside the PGenVisitor hierarchy fail with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTokenSpec(this);
   }

   public String getNodeName()
   {
      return "TokenSpec";
   }
}
