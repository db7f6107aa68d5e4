package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'classDecl' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_ClassDecl extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node, passing null to the InnerNode constructor. This fits roots or
    * nodes linked into the tree later.
    */
   public NT_ClassDecl()
   {
      this(null);
   }

   public NT_ClassDecl(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Selects visitClassDecl for this node. The cast means only PGenVisitor subclasses can visit it
    * without ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitClassDecl(this);
   }

   public String getNodeName()
   {
      return "ClassDecl";
   }
}
