package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CONNECTOR' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_CONNECTOR extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_CONNECTOR()
   {
      this(null);
   }

   public T_CONNECTOR(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitCONNECTOR for this leaf node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitCONNECTOR(this);
   }

   public String getNodeName()
   {
      return "CONNECTOR";
   }
}
