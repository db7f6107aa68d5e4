/*
 * Supplies the default walk over a PGen parse tree. Each token kind gets a public int constant,
 * numbered 2 through 21 with no gaps, and an empty visit method that receives the Leaf. Each
 * non-terminal gets a visit method that receives the InnerNode and passes this same visitor to the
 * node's visitChildren. The NT_ node classes reach these methods through accept, which casts the
 * Visitor it is given to PGenVisitor, so handing accept any other Visitor subclass throws a
 * ClassCastException. A subclass overrides only the methods for the nodes it needs and inherits
 * the pass-through for the rest.
 */
package com.landavex.javapg.generated;

/**
 * Visitor for the leaves and inner nodes of the parse tree.
 *
 * <br>Generated for the following parser:
 * <ul>
 * <li>parser name: PGen
 * <li>package: com.landavex.javapg.generated
 * </ul>
 *
 */
public class PGenVisitor extends com.landavex.javapg.runtime.tree.Visitor
{
   /* ------------------ token visitor methods ---------------------------------*/

   public static final int IDENT = 2;
   /**
    * The empty body makes identifiers, like every other token kind here, a no-op by default. A
    * subclass that needs token text must override the matching method, since no method in this
    * class reads a Leaf.
    */
   public void visitIDENT(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int PREDEF = 3;
   public void visitPREDEF(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int CHAR = 4;
   public void visitCHAR(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int STRING = 5;
   public void visitSTRING(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   /**
    * These ids are compile-time constants, so Java inlines their values into any class that reads
    * them. Renumbering, for example moving KWSKIP off 6, takes effect there only after that class
    * is recompiled.
    */
   public static final int KWSKIP = 6;
   public void visitKWSKIP(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int KWERROR = 7;
   public void visitKWERROR(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int TOKEN = 8;
   public void visitTOKEN(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int ANY = 9;
   public void visitANY(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int VARIABLE = 10;
   public void visitVARIABLE(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int PRECIOUS = 11;
   public void visitPRECIOUS(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int WEAK = 12;
   public void visitWEAK(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int DELETABLE = 13;
   public void visitDELETABLE(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int IGNORABLE = 14;
   public void visitIGNORABLE(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int INSENSITIVE = 15;
   public void visitINSENSITIVE(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int START = 16;
   public void visitSTART(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int ASTERISK = 17;
   public void visitASTERISK(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int ATBOL = 18;
   public void visitATBOL(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int OPT = 19;
   public void visitOPT(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int PLUS = 20;
   public void visitPLUS(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}
   public static final int AT = 21;
   public void visitAT(
      com.landavex.javapg.runtime.tree.Leaf token)
   {}

   /* ------------------ non-terminal visitor methods -----------------------------*/

   public void visitParserGen(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      // The call to visitChildren is what carries the walk below this node. An override that
      // leaves it out stops the descent, so no descendant is visited. An override that keeps it
      // decides, by where it places the call, whether its own work runs before or after the
      // children.
      parent.visitChildren(this);
   }
   
   public void visitPackageSpec(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   /**
    * Each non-terminal method stands alone. Overriding visitLexerSpec changes nothing for
    * ExternalLexer or LexerBody nodes, which keep the default pass-through.
    */
   public void visitLexerSpec(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitExternalLexer(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitLexerBody(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitParserSpec(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitVisitorSpec(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitTokenSet(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitCharSetDef(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitCharSet(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitCharSetElem(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitCharSetItem(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitTokenSpec(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitModifier(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitTokenDecl(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   /**
    * Group, Keyword and Pattern nodes reach separate methods. The dispatch depends only on which
    * NT_ class built the node, not on where the node sits in the tree.
    */
   public void visitGroup(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitKeyword(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitPattern(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitBasicPattern(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitSeq(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitTerm(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitBasic(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitPrecList(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitRule(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitClassDecl(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitRhs(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitTokSeq(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   public void visitElement(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
   /**
    * visitElement and visitElem are separate entry points, reached from NT_Element and NT_Elem
    * respectively. Overriding one has no effect on nodes of the other type.
    */
   public void visitElem(
      com.landavex.javapg.runtime.tree.InnerNode parent)
   {
      parent.visitChildren(this);
   }
   
}
