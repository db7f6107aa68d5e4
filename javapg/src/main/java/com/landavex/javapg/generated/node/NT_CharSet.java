package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CharSet' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_CharSet extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent, passing null to InnerNode. It is for roots, or for nodes whose
    * parent is assigned afterwards.
    */
   public NT_CharSet()
   {
      this(null);
   }

   public NT_CharSet(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitCharSet through a cast. Visitors that do not extend PGenVisitor fail here with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitCharSet(this);
   }

   public String getNodeName()
   {
      return "CharSet";
   }
}
