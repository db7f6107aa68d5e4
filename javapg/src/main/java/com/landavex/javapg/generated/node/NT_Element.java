package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'element' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Element extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node by delegating null to the parent constructor. It suits a root or a
    * later attachment.
    */
   public NT_Element()
   {
      this(null);
   }

   public NT_Element(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Goes to visitElement, distinct from visitElem. A non-PGenVisitor visitor fails the cast with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitElement(this);
   }

   public String getNodeName()
   {
      return "Element";
   }
}
