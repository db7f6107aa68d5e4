package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'packageSpec' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_PackageSpec extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a node with no parent by delegating null upward. The parent can be supplied later or
    * through the other constructor.
    */
   public NT_PackageSpec()
   {
      this(null);
   }

   public NT_PackageSpec(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Routes the node to visitPackageSpec. Visitors outside the PGenVisitor hierarchy fail the cast
    * with ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitPackageSpec(this);
   }

   public String getNodeName()
   {
      return "PackageSpec";
   }
}
