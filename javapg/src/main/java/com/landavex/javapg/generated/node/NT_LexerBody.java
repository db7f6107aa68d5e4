package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'lexerBody' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_LexerBody extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node through the InnerNode constructor with null. It is suitable when
    * the parent is set later.
    */
   public NT_LexerBody()
   {
      this(null);
   }

   public NT_LexerBody(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes to visitLexerBody. Only PGenVisitor subclasses pass the cast; others throw
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitLexerBody(this);
   }

   public String getNodeName()
   {
      return "LexerBody";
   }
}
