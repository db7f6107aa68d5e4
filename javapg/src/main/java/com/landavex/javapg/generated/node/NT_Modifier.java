package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'modifier' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Modifier extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node, passing null to InnerNode. It suits root use or later linking into
    * the tree.
    */
   public NT_Modifier()
   {
      this(null);
   }

   public NT_Modifier(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitModifier. The cast fails with ClassCastException for any visitor that is
    * not a PGenVisitor.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitModifier(this);
   }

   public String getNodeName()
   {
      return "Modifier";
   }
}
