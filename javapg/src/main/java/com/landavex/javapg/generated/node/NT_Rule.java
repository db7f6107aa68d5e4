package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'rule' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Rule extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent. The parent link comes later or from the other constructor.
    */
   public NT_Rule()
   {
      this(null);
   }

   public NT_Rule(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitRule after casting. Visitors that are not PGenVisitor instances fail with
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitRule(this);
   }

   public String getNodeName()
   {
      return "Rule";
   }
}
