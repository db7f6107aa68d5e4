package com.landavex.mcp.arcengine.parser.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'UNRESTRICTED' terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: Architecture
 * <li>package: com.landavex.mcp.arcengine.parser
 * </ul>
 */
public class T_UNRESTRICTED extends com.landavex.javapg.runtime.tree.Leaf
{
   public T_UNRESTRICTED()
   {
      this(null);
   }

   public T_UNRESTRICTED(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Any visitor that is not an ArchitectureVisitor fails here with ClassCastException; otherwise
    * dispatch goes to visitUNRESTRICTED for this single leaf node.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.mcp.arcengine.parser.ArchitectureVisitor) visitor).visitUNRESTRICTED(this);
   }

   public String getNodeName()
   {
      return "UNRESTRICTED";
   }
}
