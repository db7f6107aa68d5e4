package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'keyword' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Keyword extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent by delegating null. Use the other constructor to link the
    * parent immediately.
    */
   public NT_Keyword()
   {
      this(null);
   }

   public NT_Keyword(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitKeyword. The cast makes any visitor outside PGenVisitor fail with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitKeyword(this);
   }

   public String getNodeName()
   {
      return "Keyword";
   }
}
