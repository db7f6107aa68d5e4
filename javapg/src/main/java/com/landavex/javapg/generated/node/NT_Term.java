package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'term' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_Term extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node without a parent by passing null upward. Use the parent-taking constructor to
    * link it immediately.
    */
   public NT_Term()
   {
      this(null);
   }

   public NT_Term(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Dispatches to visitTerm via a cast. Any visitor outside PGenVisitor causes
    * ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitTerm(this);
   }

   public String getNodeName()
   {
      return "Term";
   }
}
