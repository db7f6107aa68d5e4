package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'basic' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Basic extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent. This suits the root, or a node attached to a parent later.
    * Null is passed on to the parent-taking constructor.
    */
   public NT_Basic()
   {
      this(null);
   }

   public NT_Basic(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * The cast fails with ClassCastException for any visitor that is not a PGenVisitor.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitBasic(this);
   }

   public String getNodeName()
   {
      return "Basic";
   }
}
