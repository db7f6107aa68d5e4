package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'parserSpec' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_ParserSpec extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent via the InnerNode constructor. Attach it later, or use the
    * parent-taking constructor.
    */
   public NT_ParserSpec()
   {
      this(null);
   }

   public NT_ParserSpec(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitParserSpec through a cast. Visitors not extending PGenVisitor cause a
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitParserSpec(this);
   }

   public String getNodeName()
   {
      return "ParserSpec";
   }
}
