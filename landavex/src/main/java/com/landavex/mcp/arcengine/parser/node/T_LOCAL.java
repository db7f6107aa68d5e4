package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'LOCAL' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_LOCAL extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_LOCAL()
   {
      this(null);
   }

   public T_LOCAL(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitLOCAL for this node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitLOCAL(this);
   }

   public String getNodeName()
   {
      return "LOCAL";
   }
}
