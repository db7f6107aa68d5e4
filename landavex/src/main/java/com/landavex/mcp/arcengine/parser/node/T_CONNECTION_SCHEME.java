package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'CONNECTION_SCHEME' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_CONNECTION_SCHEME extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_CONNECTION_SCHEME()
   {
      this(null);
   }

   public T_CONNECTION_SCHEME(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitCONNECTION_SCHEME for this single leaf node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitCONNECTION_SCHEME(this);
   }

   public String getNodeName()
   {
      return "CONNECTION_SCHEME";
   }
}
