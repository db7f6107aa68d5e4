package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'AND' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_AND extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_AND()
   {
      this(null);
   }

   public T_AND(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitAND for this node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitAND(this);
   }

   public String getNodeName()
   {
      return "AND";
   }
}
