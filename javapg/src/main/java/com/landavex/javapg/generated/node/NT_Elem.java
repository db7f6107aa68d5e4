package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'elem' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Elem extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent by passing null to InnerNode. The parent link can be provided
    * through the other constructor.
    */
   public NT_Elem()
   {
      this(null);
   }

   public NT_Elem(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Goes to visitElem, not visitElement. The cast throws ClassCastException for visitors outside
    * PGenVisitor.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitElem(this);
   }

   public String getNodeName()
   {
      return "Elem";
   }
}
