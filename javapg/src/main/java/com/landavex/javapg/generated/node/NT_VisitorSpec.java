package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'visitorSpec' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_VisitorSpec extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * A node made this way has no parent.
    */
   public NT_VisitorSpec()
   {
      this(null);
   }

   public NT_VisitorSpec(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * The visitor must be a PGenVisitor; any other Visitor throws ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitVisitorSpec(this);
   }

   public String getNodeName()
   {
      return "VisitorSpec";
   }
}
