package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'lexerSpec' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_LexerSpec extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with a null parent by delegating upward. Choose the parent-taking constructor
    * to attach it at creation.
    */
   public NT_LexerSpec()
   {
      this(null);
   }

   public NT_LexerSpec(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitLexerSpec after casting. A visitor not derived from PGenVisitor triggers
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitLexerSpec(this);
   }

   public String getNodeName()
   {
      return "LexerSpec";
   }
}
