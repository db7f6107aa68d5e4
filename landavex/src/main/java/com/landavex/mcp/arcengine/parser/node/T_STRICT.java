package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'STRICT' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_STRICT extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_STRICT()
   {
      this(null);
   }

   public T_STRICT(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitSTRICT for this leaf node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitSTRICT(this);
   }

   public String getNodeName()
   {
      return "STRICT";
   }
}
