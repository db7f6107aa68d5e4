package com.landavex.javapg.generated.node;

import com.landavex.javapg.runtime.tree.InnerNode;

/**
 * 'parserGen' non terminal node
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 */
public class NT_ParserGen extends com.landavex.javapg.runtime.tree.InnerNode
{
   /**
    * Creates a parentless node. As the node for the top-level rule it is a natural root, so
    * passing null for the parent fits here.
    */
   public NT_ParserGen()
   {
      this(null);
   }

   public NT_ParserGen(
      InnerNode parent)
   {
      super(parent);
   }

   /**
    * Calls visitParserGen, which by default walks the whole tree. A visitor that is not a
    * PGenVisitor throws ClassCastException.
    */
   public void accept(
      com.landavex.javapg.runtime.tree.Visitor visitor)
   {
      ((com.landavex.javapg.generated.PGenVisitor) visitor).visitParserGen(this);
   }

   public String getNodeName()
   {
      return "ParserGen";
   }
}
