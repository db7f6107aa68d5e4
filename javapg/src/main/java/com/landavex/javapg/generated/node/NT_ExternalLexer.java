package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'externalLexer' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_ExternalLexer extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent through the InnerNode constructor. Attach it later, or use
    * the constructor that takes a parent.
    */
   public NT_ExternalLexer()
   {
      this(null);
   }

   public NT_ExternalLexer(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes to visitExternalLexer through a cast. The visitor must extend PGenVisitor, otherwise
    * ClassCastException is thrown here.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitExternalLexer(this);
   }

   public String getNodeName()
   {
      return "ExternalLexer";
   }
}
