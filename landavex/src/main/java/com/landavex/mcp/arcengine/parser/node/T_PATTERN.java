package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'PATTERN' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_PATTERN extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_PATTERN()
   {
      this(null);
   }

   public T_PATTERN(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitPATTERN for this leaf node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitPATTERN(this);
   }

   public String getNodeName()
   {
      return "PATTERN";
   }
}
