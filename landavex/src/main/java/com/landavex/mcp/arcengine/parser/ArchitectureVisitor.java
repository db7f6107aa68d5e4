/*
 * A do-nothing base visitor for the arc parse tree. Integer constants name the token kinds, each
 * leaf callback ignores its token, and each inner-node callback only passes this visitor on to the
 * node's children. A subclass overrides just the callbacks it needs and inherits the walk over
 * everything else. An override that does not call arg.visitChildren(this) cuts its whole subtree
 * out of the walk, including every leaf callback beneath it.
 */
package com.landavex.mcp.arcengine.parser;

import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Leaf;
import com.landavex.javapg.runtime.tree.Visitor;

/**
 * The class is concrete and has no abstract members, so a subclass may override any subset of
 * callbacks. A bare instance walks the tree with no effect.
 */
public class ArchitectureVisitor extends Visitor
{
   /**
    * The values run contiguously from 2 through 43 with no duplicates. Each constant has a leaf
    * callback of the same name below.
    */
   public static final int IDENT = 2;
   public static final int STRING = 3;
   public static final int NUMBER = 4;
   public static final int ARTIFACT = 5;
   public static final int EXTEND = 6;
   public static final int INCLUDE = 7;
   public static final int EXCLUDE = 8;
   public static final int EXPOSED = 9;
   public static final int STRONG = 10;
   public static final int INTERFACE = 11;
   public static final int CONNECTOR = 12;
   public static final int EXPORT = 13;
   public static final int APPLY = 14;
   public static final int ALL = 15;
   public static final int ANY = 16;
   public static final int PUBLIC = 17;
   public static final int HIDDEN = 18;
   public static final int PATTERN = 19;
   public static final int LOCAL = 20;
   public static final int DISCONNECT = 21;
   public static final int CONNECT = 22;
   public static final int FROM = 23;
   public static final int TO = 24;
   public static final int OVERRIDE = 25;
   public static final int CONNECTION_SCHEME = 26;
   public static final int USING = 27;
   public static final int TARGET = 28;
   public static final int REQUIRE = 29;
   public static final int CLASS = 30;
   public static final int OPTIONAL = 31;
   public static final int DEPRECATED = 32;
   public static final int UNRESTRICTED = 33;
   public static final int RELAXED = 34;
   public static final int STRICT = 35;
   public static final int TRANSITIVELY = 36;
   public static final int PRIORITY = 37;
   /**
    * AND and NOT are token kinds like the rest; there is no operator logic here, so their leaf
    * callbacks do nothing unless overridden.
    */
   public static final int AND = 38;
   public static final int NOT = 39;
   public static final int MODEL = 40;
   /**
    * LBRACE, RBRACE and COLON end the list. Their callbacks are empty too, so braces and colons
    * are ignored by default.
    */
   public static final int LBRACE = 41;
   public static final int RBRACE = 42;
   public static final int COLON = 43;

   /**
    * No method in this class calls a leaf callback directly. An override takes effect only for
    * leaves reached through the children of inner nodes whose callbacks still recurse.
    */
   public void visitIDENT (Leaf arg) { }
   public void visitSTRING (Leaf arg) { }
   public void visitNUMBER (Leaf arg) { }
   public void visitARTIFACT (Leaf arg) { }
   public void visitEXTEND (Leaf arg) { }
   public void visitINCLUDE (Leaf arg) { }
   public void visitEXCLUDE (Leaf arg) { }
   public void visitEXPOSED (Leaf arg) { }
   public void visitSTRONG (Leaf arg) { }
   public void visitINTERFACE (Leaf arg) { }
   public void visitCONNECTOR (Leaf arg) { }
   public void visitEXPORT (Leaf arg) { }
   public void visitAPPLY (Leaf arg) { }
   public void visitALL (Leaf arg) { }
   public void visitANY (Leaf arg) { }
   public void visitPUBLIC (Leaf arg) { }
   public void visitHIDDEN (Leaf arg) { }
   public void visitPATTERN (Leaf arg) { }
   public void visitLOCAL (Leaf arg) { }
   public void visitDISCONNECT (Leaf arg) { }
   public void visitCONNECT (Leaf arg) { }
   public void visitFROM (Leaf arg) { }
   public void visitTO (Leaf arg) { }
   public void visitOVERRIDE (Leaf arg) { }
   public void visitCONNECTION_SCHEME (Leaf arg) { }
   public void visitUSING (Leaf arg) { }
   public void visitTARGET (Leaf arg) { }
   public void visitREQUIRE (Leaf arg) { }
   public void visitCLASS (Leaf arg) { }
   public void visitOPTIONAL (Leaf arg) { }
   public void visitDEPRECATED (Leaf arg) { }
   public void visitUNRESTRICTED (Leaf arg) { }
   public void visitRELAXED (Leaf arg) { }
   public void visitSTRICT (Leaf arg) { }
   public void visitTRANSITIVELY (Leaf arg) { }
   public void visitPRIORITY (Leaf arg) { }
   public void visitAND (Leaf arg) { }
   public void visitNOT (Leaf arg) { }
   public void visitMODEL (Leaf arg) { }
   public void visitLBRACE (Leaf arg) { }
   public void visitRBRACE (Leaf arg) { }
   public void visitCOLON (Leaf arg) { }

   /**
    * Every inner-node callback has the same body: it hands this visitor to the node's children in
    * the order InnerNode.visitChildren uses. This is what reaches the nested callbacks.
    */
   public void visitArcFile (InnerNode arg) { arg.visitChildren(this); }
   public void visitBody (InnerNode arg) { arg.visitChildren(this); }
   public void visitModelStatement (InnerNode arg) { arg.visitChildren(this); }
   public void visitDeclaration (InnerNode arg) { arg.visitChildren(this); }
   public void visitClassDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitClassMember (InnerNode arg) { arg.visitChildren(this); }
   /**
    * Like visitSpecIdentList, visitIdentList and visitTargetIdentList, visitList adds no handling
    * of its own between items. Any per-item work belongs in the item callbacks.
    */
   public void visitList (InnerNode arg) { arg.visitChildren(this); }
   public void visitArtifactDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitPriority (InnerNode arg) { arg.visitChildren(this); }
   public void visitExtendDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitExtendBody (InnerNode arg) { arg.visitChildren(this); }
   public void visitExtConnection (InnerNode arg) { arg.visitChildren(this); }
   public void visitDisconnectDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitStereoTypes (InnerNode arg) { arg.visitChildren(this); }
   public void visitStereoType (InnerNode arg) { arg.visitChildren(this); }
   public void visitApplyDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitRequireDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitIncludeDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitExcludeDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitPatternExpr (InnerNode arg) { arg.visitChildren(this); }
   public void visitInterfaceDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitInterfaceExt (InnerNode arg) { arg.visitChildren(this); }
   public void visitInterfaceBody (InnerNode arg) { arg.visitChildren(this); }
   public void visitIDeclaration (InnerNode arg) { arg.visitChildren(this); }
   public void visitConnectorDecl (InnerNode arg) { arg.visitChildren(this); }
   public void visitConnectorExt (InnerNode arg) { arg.visitChildren(this); }
   public void visitConnectorBody (InnerNode arg) { arg.visitChildren(this); }
   public void visitCDeclaration (InnerNode arg) { arg.visitChildren(this); }
   public void visitExport (InnerNode arg) { arg.visitChildren(this); }
   public void visitInclude (InnerNode arg) { arg.visitChildren(this); }
   public void visitSpecIdentList (InnerNode arg) { arg.visitChildren(this); }
   public void visitSpecIdent (InnerNode arg) { arg.visitChildren(this); }
   public void visitIdentList (InnerNode arg) { arg.visitChildren(this); }
   public void visitIdentifier (InnerNode arg) { arg.visitChildren(this); }
   /**
    * visitConnection and visitScheme only recurse. A subclass that handles a connection in an
    * override and still wants its nested identifiers visited must call arg.visitChildren(this)
    * itself.
    */
   public void visitConnection (InnerNode arg) { arg.visitChildren(this); }
   public void visitScheme (InnerNode arg) { arg.visitChildren(this); }
   public void visitTargetUse (InnerNode arg) { arg.visitChildren(this); }
   public void visitTargetIdentList (InnerNode arg) { arg.visitChildren(this); }
   /**
    * visitTargetIdent is the last inner-node callback. Like every other one, it only hands the
    * visitor on to its children.
    */
   public void visitTargetIdent (InnerNode arg) { arg.visitChildren(this); }
}
