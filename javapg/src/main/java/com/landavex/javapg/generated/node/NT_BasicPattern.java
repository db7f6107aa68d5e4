package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'basicPattern' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_BasicPattern extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node, with null going to the InnerNode constructor. Use the other
    * constructor to link the node to its parent.
    */
   public NT_BasicPattern()
   {
      this(null);
   }

   public NT_BasicPattern(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Double dispatch: the node selects visitBasicPattern. A visitor of another Visitor subtype
    * triggers ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitBasicPattern(this);
   }

   public String getNodeName()
   {
      return "BasicPattern";
   }
}
