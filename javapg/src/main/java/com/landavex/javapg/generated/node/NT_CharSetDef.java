package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CharSetDef' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_CharSetDef extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by delegating null to the parent constructor. The parent link stays
    * unset until it is assigned elsewhere.
    */
   public NT_CharSetDef()
   {
      this(null);
   }

   public NT_CharSetDef(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Sends the node to visitCharSetDef. This requires the visitor to be a PGenVisitor, otherwise
    * ClassCastException is thrown.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitCharSetDef(this);
   }

   public String getNodeName()
   {
      return "CharSetDef";
   }
}
