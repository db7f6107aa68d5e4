package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CharSetElem' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_CharSetElem extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent, delegating to the InnerNode constructor. It is useful when
    * the tree position is decided later.
    */
   public NT_CharSetElem()
   {
      this(null);
   }

   public NT_CharSetElem(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Casts to PGenVisitor and calls visitCharSetElem. Any other Visitor subtype fails with
    * ClassCastException at runtime.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitCharSetElem(this);
   }

   public String getNodeName()
   {
      return "CharSetElem";
   }
}
