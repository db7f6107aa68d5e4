/*
 * Holds the fixed tables of a table-driven LALR parser and hands them to the AbstractLALRParser
 * superclass, which does all of the reading of tokens and building of trees. A static initializer
 * builds five static arrays once, when the class is initialized: prototype node objects, the raw
 * action arrays, a per-position list of references into those action arrays, the goto rows and one
 * flat reduction array. The action arrays have to exist before the per-position list is built,
 * because that list only copies references out of them. Each constructor then passes the same five
 * shared arrays, a lexer class and a MessageReporter to the superclass, so every instance works
 * from identical data.
 */
package com.landavex.mcp.arcengine.parser;

import com.landavex.javapg.runtime.lalr.AbstractLALRParser;
import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.mcp.arcengine.parser.node.NT_ApplyDecl;
import com.landavex.mcp.arcengine.parser.node.NT_ArcFile;
import com.landavex.mcp.arcengine.parser.node.NT_ArtifactDecl;
import com.landavex.mcp.arcengine.parser.node.NT_Body;
import com.landavex.mcp.arcengine.parser.node.NT_CDeclaration;
import com.landavex.mcp.arcengine.parser.node.NT_ClassDecl;
import com.landavex.mcp.arcengine.parser.node.NT_ClassMember;
import com.landavex.mcp.arcengine.parser.node.NT_Connection;
import com.landavex.mcp.arcengine.parser.node.NT_ConnectorBody;
import com.landavex.mcp.arcengine.parser.node.NT_ConnectorDecl;
import com.landavex.mcp.arcengine.parser.node.NT_ConnectorExt;
import com.landavex.mcp.arcengine.parser.node.NT_Declaration;
import com.landavex.mcp.arcengine.parser.node.NT_DisconnectDecl;
import com.landavex.mcp.arcengine.parser.node.NT_ExcludeDecl;
import com.landavex.mcp.arcengine.parser.node.NT_Export;
import com.landavex.mcp.arcengine.parser.node.NT_ExtConnection;
import com.landavex.mcp.arcengine.parser.node.NT_ExtendBody;
import com.landavex.mcp.arcengine.parser.node.NT_ExtendDecl;
import com.landavex.mcp.arcengine.parser.node.NT_IDeclaration;
import com.landavex.mcp.arcengine.parser.node.NT_IdentList;
import com.landavex.mcp.arcengine.parser.node.NT_Identifier;
import com.landavex.mcp.arcengine.parser.node.NT_Include;
import com.landavex.mcp.arcengine.parser.node.NT_IncludeDecl;
import com.landavex.mcp.arcengine.parser.node.NT_InterfaceBody;
import com.landavex.mcp.arcengine.parser.node.NT_InterfaceDecl;
import com.landavex.mcp.arcengine.parser.node.NT_InterfaceExt;
import com.landavex.mcp.arcengine.parser.node.NT_List;
import com.landavex.mcp.arcengine.parser.node.NT_ModelStatement;
import com.landavex.mcp.arcengine.parser.node.NT_PatternExpr;
import com.landavex.mcp.arcengine.parser.node.NT_Priority;
import com.landavex.mcp.arcengine.parser.node.NT_RequireDecl;
import com.landavex.mcp.arcengine.parser.node.NT_Scheme;
import com.landavex.mcp.arcengine.parser.node.NT_SpecIdent;
import com.landavex.mcp.arcengine.parser.node.NT_SpecIdentList;
import com.landavex.mcp.arcengine.parser.node.NT_StereoType;
import com.landavex.mcp.arcengine.parser.node.NT_StereoTypes;
import com.landavex.mcp.arcengine.parser.node.NT_TargetIdent;
import com.landavex.mcp.arcengine.parser.node.NT_TargetIdentList;
import com.landavex.mcp.arcengine.parser.node.NT_TargetUse;
import com.landavex.mcp.arcengine.parser.node.T_ALL;
import com.landavex.mcp.arcengine.parser.node.T_AND;
import com.landavex.mcp.arcengine.parser.node.T_ANY;
import com.landavex.mcp.arcengine.parser.node.T_APPLY;
import com.landavex.mcp.arcengine.parser.node.T_ARTIFACT;
import com.landavex.mcp.arcengine.parser.node.T_CLASS;
import com.landavex.mcp.arcengine.parser.node.T_COLON;
import com.landavex.mcp.arcengine.parser.node.T_CONNECT;
import com.landavex.mcp.arcengine.parser.node.T_CONNECTION_SCHEME;
import com.landavex.mcp.arcengine.parser.node.T_CONNECTOR;
import com.landavex.mcp.arcengine.parser.node.T_DEPRECATED;
import com.landavex.mcp.arcengine.parser.node.T_DISCONNECT;
import com.landavex.mcp.arcengine.parser.node.T_EXCLUDE;
import com.landavex.mcp.arcengine.parser.node.T_EXPORT;
import com.landavex.mcp.arcengine.parser.node.T_EXPOSED;
import com.landavex.mcp.arcengine.parser.node.T_EXTEND;
import com.landavex.mcp.arcengine.parser.node.T_FROM;
import com.landavex.mcp.arcengine.parser.node.T_HIDDEN;
import com.landavex.mcp.arcengine.parser.node.T_IDENT;
import com.landavex.mcp.arcengine.parser.node.T_INCLUDE;
import com.landavex.mcp.arcengine.parser.node.T_INTERFACE;
import com.landavex.mcp.arcengine.parser.node.T_LBRACE;
import com.landavex.mcp.arcengine.parser.node.T_LOCAL;
import com.landavex.mcp.arcengine.parser.node.T_MODEL;
import com.landavex.mcp.arcengine.parser.node.T_NOT;
import com.landavex.mcp.arcengine.parser.node.T_NUMBER;
import com.landavex.mcp.arcengine.parser.node.T_OPTIONAL;
import com.landavex.mcp.arcengine.parser.node.T_OVERRIDE;
import com.landavex.mcp.arcengine.parser.node.T_PATTERN;
import com.landavex.mcp.arcengine.parser.node.T_PRIORITY;
import com.landavex.mcp.arcengine.parser.node.T_PUBLIC;
import com.landavex.mcp.arcengine.parser.node.T_RBRACE;
import com.landavex.mcp.arcengine.parser.node.T_RELAXED;
import com.landavex.mcp.arcengine.parser.node.T_REQUIRE;
import com.landavex.mcp.arcengine.parser.node.T_STRICT;
import com.landavex.mcp.arcengine.parser.node.T_STRING;
import com.landavex.mcp.arcengine.parser.node.T_STRONG;
import com.landavex.mcp.arcengine.parser.node.T_TARGET;
import com.landavex.mcp.arcengine.parser.node.T_TO;
import com.landavex.mcp.arcengine.parser.node.T_TRANSITIVELY;
import com.landavex.mcp.arcengine.parser.node.T_UNRESTRICTED;
import com.landavex.mcp.arcengine.parser.node.T_USING;

/**
 * Contains no parsing logic of its own: all behaviour comes from AbstractLALRParser, driven by the
 * static arrays below. Because the arrays are static and filled in a static initializer, the JVM
 * builds them once per class loader before any constructor can run. Class initialization is also
 * guarded by the JVM, so a thread that creates a parser never sees a partly built table. If any
 * init method threw, the class would fail with ExceptionInInitializerError, and any later use of
 * it would fail with NoClassDefFoundError.
 */
public class ArchitectureParser extends AbstractLALRParser {
  /**
   * Indexed prototype nodes, written only by initNodes and passed unchanged to the superclass.
   * Terminal node types fill the first 42 slots, and nonterminal types or null fill the remaining
   * 58.
   */
  private static Node[] nodes;
  /**
   * Holds 182 distinct action arrays, filled by initActionTables0. Nothing else in this class
   * reads it except initStateActions, and it is not itself passed to the superclass. Only the
   * references copied into stateActions reach the parser runtime.
   */
  private static short actionTables[][];
  /**
   * One entry per parser position: 248 references, each pointing into actionTables. Several
   * positions share the same array object, so the arrays themselves must never be edited per
   * position. A change to one shared array would change every position that points at it.
   */
  private static short stateActions[][];
  /**
   * Goto data, 58 rows. That is the same count as the nonterminal-or-null slots that follow the 42
   * terminal slots in nodes. Each row is a flat list of pairs ending with a pair whose first
   * element is -1.
   */
  private static short gotoTable[][];
  /**
   * A single flat array of shorts, with no per-row nesting and no -1 terminator pair like the
   * other tables. It is written once by initReductionTable and then passed to the superclass.
   */
  private static short reductionTable[];

  static {
    // Must run first among the init calls so that nodes is non-null by the time either constructor
    // reads it. None of the other init methods read nodes, so its place is fixed only by
    // convention and readability.
    initNodes();
    // Fills actionTables, which initStateActions reads next. Swapping this call with the next one
    // would leave actionTables null when initStateActions dereferences it, and class
    // initialization would then fail with a NullPointerException.
    initActionTables0();
    // Copies references out of the already built actionTables into stateActions, which is why this
    // call has to stay after initActionTables0. No data is cloned, so stateActions and
    // actionTables share the same inner arrays.
    initStateActions();
    // Independent of every other table; it builds its rows from literals only, so it could run at
    // any point in the block.
    initGotoTable();
    // Also independent of the other tables. It runs last only by position in this block, and
    // nothing earlier depends on reductionTable.
    initReductionTable();
  }
	
  /**
   * Replaces nodes with a fresh array each time it is called, but it is called only from the
   * static block, so this happens exactly once per class initialization.
   */
  private static void initNodes() {
    // The order of this literal fixes the index of every node. Indices 0 to 41 hold the 42 T_
    // terminal prototypes, from T_IDENT to T_COLON. Indices 42 to 99 hold NT_ prototypes with null
    // in the slots that have no node class, giving 100 entries in all. Inserting, removing or
    // reordering an entry moves every later node to a different index, while the numeric tables
    // below stay the same.
    nodes = new Node[] {
      new T_IDENT(),
      new T_STRING(),
      new T_NUMBER(),
      new T_ARTIFACT(),
      new T_EXTEND(),
      new T_INCLUDE(),
      new T_EXCLUDE(),
      new T_EXPOSED(),
      new T_STRONG(),
      new T_INTERFACE(),
      new T_CONNECTOR(),
      new T_EXPORT(),
      new T_APPLY(),
      new T_ALL(),
      new T_ANY(),
      new T_PUBLIC(),
      new T_HIDDEN(),
      new T_PATTERN(),
      new T_LOCAL(),
      new T_DISCONNECT(),
      new T_CONNECT(),
      new T_FROM(),
      new T_TO(),
      new T_OVERRIDE(),
      new T_CONNECTION_SCHEME(),
      new T_USING(),
      new T_TARGET(),
      new T_REQUIRE(),
      new T_CLASS(),
      new T_OPTIONAL(),
      new T_DEPRECATED(),
      new T_UNRESTRICTED(),
      new T_RELAXED(),
      new T_STRICT(),
      new T_TRANSITIVELY(),
      new T_PRIORITY(),
      new T_AND(),
      new T_NOT(),
      new T_MODEL(),
      new T_LBRACE(),
      new T_RBRACE(),
      new T_COLON(),
      new NT_ArcFile(),
      new NT_Body(),
      null,
      null,
      new NT_ModelStatement(),
      new NT_Declaration(),
      new NT_ClassDecl(),
      null,
      new NT_ClassMember(),
      new NT_List(),
      null,
      new NT_ArtifactDecl(),
      new NT_Priority(),
      new NT_ExtendDecl(),
      null,
      new NT_ExtendBody(),
      null,
      new NT_ExtConnection(),
      new NT_DisconnectDecl(),
      new NT_StereoTypes(),
      null,
      new NT_StereoType(),
      new NT_ApplyDecl(),
      new NT_RequireDecl(),
      new NT_IncludeDecl(),
      null,
      new NT_ExcludeDecl(),
      new NT_PatternExpr(),
      null,
      null,
      new NT_InterfaceDecl(),
      null,
      new NT_InterfaceExt(),
      new NT_InterfaceBody(),
      null,
      new NT_IDeclaration(),
      new NT_ConnectorDecl(),
      new NT_ConnectorExt(),
      new NT_ConnectorBody(),
      null,
      new NT_CDeclaration(),
      new NT_Export(),
      new NT_Include(),
      new NT_SpecIdentList(),
      null,
      new NT_SpecIdent(),
      null,
      new NT_IdentList(),
      null,
      new NT_Identifier(),
      new NT_Connection(),
      new NT_Scheme(),
      null,
      new NT_TargetUse(),
      new NT_TargetIdentList(),
      null,
      new NT_TargetIdent(),
      null
    };
  }
	
  /**
   * Allocates the outer array and then assigns all 182 inner arrays one by one. Every inner array
   * is a flat list of (key, value) short pairs that ends with a pair whose key is -1. Within each
   * array the keys before that final pair ascend.
   */
  private static void initActionTables0() {
    // The outer length of 182 must match the highest index assigned below plus one. A larger value
    // would leave null slots, and a smaller one would make the later assignments throw
    // ArrayIndexOutOfBoundsException during class initialization.
    actionTables = new short[182][];
    // Has the most pairs of any action array, 22 keyed pairs plus the -1 pair. It is referenced
    // from stateActions at positions 0, 58 and 243.
    actionTables[0] = new short[] { // [0]
      5, (short)-32767,
      6, (short)16449,
      7, (short)16490,
      8, (short)16496,
      9, (short)16604,
      10, (short)16574,
      11, (short)16588,
      12, (short)16593,
      14, (short)16472,
      17, (short)16601,
      18, (short)16602,
      20, (short)16603,
      25, (short)16611,
      26, (short)16498,
      29, (short)16474,
      30, (short)16534,
      31, (short)16493,
      32, (short)16607,
      33, (short)16605,
      34, (short)16608,
      35, (short)16609,
      40, (short)16447,
      -1, (short)-32768
    };
    // Has a single keyed pair, key 0, before the -1 pair, and is used only at position 1.
    actionTables[1] = new short[] { // [1]
      0, (short)-16384,
      -1, (short)0
    };
    // Holds only the closing -1 pair. Many arrays below have the same one-pair shape and differ
    // only in the value paired with -1.
    actionTables[2] = new short[] { // [2]
      -1, (short)-32765
    };
    // Identical to actionTables[0] except that it lacks the key 40 pair, with the same -1 pair. It
    // is shared by positions 3, 38, 67 and 85, which are also the keys of goto row 2.
    actionTables[3] = new short[] { // [3]
      5, (short)-32767,
      6, (short)16449,
      7, (short)16490,
      8, (short)16496,
      9, (short)16604,
      10, (short)16574,
      11, (short)16588,
      12, (short)16593,
      14, (short)16472,
      17, (short)16601,
      18, (short)16602,
      20, (short)16603,
      25, (short)16611,
      26, (short)16498,
      29, (short)16474,
      30, (short)16534,
      31, (short)16493,
      32, (short)16607,
      33, (short)16605,
      34, (short)16608,
      35, (short)16609,
      -1, (short)-32768
    };
    // Used three times in stateActions, at positions 4, 6 and 61. A change here therefore affects
    // all three positions.
    actionTables[4] = new short[] { // [4]
      22, (short)16392,
      -1, (short)-32764
    };
    actionTables[5] = new short[] { // [5]
      -1, (short)-32763
    };
    actionTables[6] = new short[] { // [6]
      -1, (short)-32762
    };
    // Shares its key 2 pair with actionTables[8] and actionTables[18], but carries a different
    // second key.
    actionTables[7] = new short[] { // [7]
      2, (short)16406,
      24, (short)16393,
      -1, (short)0
    };
    actionTables[8] = new short[] { // [8]
      2, (short)16406,
      30, (short)16411,
      -1, (short)0
    };
    // Has three keyed pairs (27, 32 and 36) and a non-zero value on its -1 pair. Compare
    // actionTables[30], which keeps only keys 32 and 36.
    actionTables[9] = new short[] { // [9]
      27, (short)16398,
      32, (short)16397,
      36, (short)16395,
      -1, (short)-32761
    };
    actionTables[10] = new short[] { // [10]
      32, (short)16396,
      -1, (short)-32760
    };
    actionTables[11] = new short[] { // [11]
      -1, (short)-32759
    };
    actionTables[12] = new short[] { // [12]
      -1, (short)-32760
    };
    actionTables[13] = new short[] { // [13]
      2, (short)16399,
      -1, (short)0
    };
    actionTables[14] = new short[] { // [14]
      32, (short)16400,
      -1, (short)-32759
    };
    actionTables[15] = new short[] { // [15]
      -1, (short)-32758
    };
    // Referenced twice, at positions 17 and 20, both of which are keys of goto row 48 or the row's
    // -1 default.
    actionTables[16] = new short[] { // [16]
      45, (short)16403,
      -1, (short)-32757
    };
    actionTables[17] = new short[] { // [17]
      -1, (short)-32756
    };
    actionTables[18] = new short[] { // [18]
      2, (short)16406,
      -1, (short)0
    };
    actionTables[19] = new short[] { // [19]
      -1, (short)-32755
    };
    // Referenced four times, at positions 22, 25, 186 and 188. Three of those numbers are the keys
    // of goto row 46.
    actionTables[20] = new short[] { // [20]
      44, (short)16408,
      -1, (short)-32754
    };
    actionTables[21] = new short[] { // [21]
      -1, (short)-32753
    };
    actionTables[22] = new short[] { // [22]
      2, (short)16409,
      -1, (short)0
    };
    actionTables[23] = new short[] { // [23]
      -1, (short)-32752
    };
    actionTables[24] = new short[] { // [24]
      2, (short)16412,
      -1, (short)0
    };
    actionTables[25] = new short[] { // [25]
      27, (short)16413,
      -1, (short)0
    };
    actionTables[26] = new short[] { // [26]
      2, (short)16414,
      -1, (short)0
    };
    actionTables[27] = new short[] { // [27]
      32, (short)16415,
      -1, (short)-32758
    };
    actionTables[28] = new short[] { // [28]
      -1, (short)-32751
    };
    actionTables[29] = new short[] { // [29]
      24, (short)16417,
      -1, (short)0
    };
    actionTables[30] = new short[] { // [30]
      32, (short)16421,
      36, (short)16419,
      -1, (short)-32760
    };
    actionTables[31] = new short[] { // [31]
      32, (short)16420,
      -1, (short)-32759
    };
    actionTables[32] = new short[] { // [32]
      -1, (short)-32750
    };
    actionTables[33] = new short[] { // [33]
      -1, (short)-32749
    };
    actionTables[34] = new short[] { // [34]
      5, (short)16437,
      -1, (short)0
    };
    actionTables[35] = new short[] { // [35]
      2, (short)16438,
      -1, (short)0
    };
    actionTables[36] = new short[] { // [36]
      41, (short)16626,
      43, (short)16439,
      -1, (short)0
    };
    actionTables[37] = new short[] { // [37]
      2, (short)16440,
      -1, (short)0
    };
    actionTables[38] = new short[] { // [38]
      41, (short)16441,
      -1, (short)0
    };
    // Equals actionTables[0] with one extra pair for key 37 inserted in key order. It is shared by
    // positions 57 and 242.
    actionTables[39] = new short[] { // [39]
      5, (short)-32767,
      6, (short)16449,
      7, (short)16490,
      8, (short)16496,
      9, (short)16604,
      10, (short)16574,
      11, (short)16588,
      12, (short)16593,
      14, (short)16472,
      17, (short)16601,
      18, (short)16602,
      20, (short)16603,
      25, (short)16611,
      26, (short)16498,
      29, (short)16474,
      30, (short)16534,
      31, (short)16493,
      32, (short)16607,
      33, (short)16605,
      34, (short)16608,
      35, (short)16609,
      37, (short)16622,
      40, (short)16447,
      -1, (short)-32768
    };
    actionTables[40] = new short[] { // [40]
      42, (short)16444,
      -1, (short)0
    };
    actionTables[41] = new short[] { // [41]
      -1, (short)-32748
    };
    actionTables[42] = new short[] { // [42]
      -1, (short)-32747
    };
    actionTables[43] = new short[] { // [43]
      3, (short)16448,
      -1, (short)0
    };
    actionTables[44] = new short[] { // [44]
      -1, (short)-32746
    };
    actionTables[45] = new short[] { // [45]
      2, (short)16450,
      11, (short)16612,
      12, (short)16617,
      -1, (short)0
    };
    actionTables[46] = new short[] { // [46]
      41, (short)16451,
      -1, (short)0
    };
    actionTables[47] = new short[] { // [47]
      42, (short)16453,
      -1, (short)0
    };
    actionTables[48] = new short[] { // [48]
      -1, (short)-32745
    };
    actionTables[49] = new short[] { // [49]
      21, (short)16460,
      22, (short)16392,
      -1, (short)-32744
    };
    actionTables[50] = new short[] { // [50]
      -1, (short)-32743
    };
    actionTables[51] = new short[] { // [51]
      -1, (short)-32742
    };
    actionTables[52] = new short[] { // [52]
      -1, (short)-32741
    };
    actionTables[53] = new short[] { // [53]
      2, (short)16461,
      23, (short)16464,
      -1, (short)0
    };
    actionTables[54] = new short[] { // [54]
      23, (short)16462,
      -1, (short)0
    };
    actionTables[55] = new short[] { // [55]
      -1, (short)-32740
    };
    actionTables[56] = new short[] { // [56]
      -1, (short)-32739
    };
    actionTables[57] = new short[] { // [57]
      6, (short)16467,
      -1, (short)0
    };
    actionTables[58] = new short[] { // [58]
      2, (short)16468,
      -1, (short)0
    };
    actionTables[59] = new short[] { // [59]
      41, (short)16469,
      -1, (short)0
    };
    actionTables[60] = new short[] { // [60]
      42, (short)16471,
      -1, (short)0
    };
    actionTables[61] = new short[] { // [61]
      -1, (short)-32738
    };
    actionTables[62] = new short[] { // [62]
      3, (short)16473,
      -1, (short)0
    };
    actionTables[63] = new short[] { // [63]
      -1, (short)-32737
    };
    actionTables[64] = new short[] { // [64]
      3, (short)16475,
      -1, (short)0
    };
    actionTables[65] = new short[] { // [65]
      -1, (short)-32736
    };
    actionTables[66] = new short[] { // [66]
      7, (short)16477,
      -1, (short)0
    };
    actionTables[67] = new short[] { // [67]
      3, (short)16488,
      39, (short)16479,
      -1, (short)0
    };
    actionTables[68] = new short[] { // [68]
      -1, (short)-32735
    };
    actionTables[69] = new short[] { // [69]
      3, (short)16480,
      -1, (short)0
    };
    actionTables[70] = new short[] { // [70]
      38, (short)16484,
      -1, (short)-32734
    };
    actionTables[71] = new short[] { // [71]
      -1, (short)-32733
    };
    actionTables[72] = new short[] { // [72]
      -1, (short)-32732
    };
    actionTables[73] = new short[] { // [73]
      3, (short)16487,
      39, (short)16485,
      -1, (short)0
    };
    actionTables[74] = new short[] { // [74]
      3, (short)16486,
      -1, (short)0
    };
    actionTables[75] = new short[] { // [75]
      -1, (short)-32731
    };
    actionTables[76] = new short[] { // [76]
      -1, (short)-32730
    };
    actionTables[77] = new short[] { // [77]
      -1, (short)-32729
    };
    actionTables[78] = new short[] { // [78]
      3, (short)16488,
      15, (short)16492,
      39, (short)16479,
      -1, (short)0
    };
    actionTables[79] = new short[] { // [79]
      -1, (short)-32728
    };
    // Two different keys, 11 and 12, carry the same value here. Both are listed so that each key
    // is found by its own pair.
    actionTables[80] = new short[] { // [80]
      7, (short)-32727,
      8, (short)16494,
      11, (short)-32726,
      12, (short)-32726,
      -1, (short)-32725
    };
    actionTables[81] = new short[] { // [81]
      -1, (short)-32724
    };
    actionTables[82] = new short[] { // [82]
      -1, (short)-32723
    };
    actionTables[83] = new short[] { // [83]
      2, (short)16499,
      -1, (short)0
    };
    actionTables[84] = new short[] { // [84]
      41, (short)16531,
      43, (short)16500,
      -1, (short)0
    };
    actionTables[85] = new short[] { // [85]
      2, (short)16501,
      -1, (short)0
    };
    actionTables[86] = new short[] { // [86]
      24, (short)16502,
      -1, (short)0
    };
    actionTables[87] = new short[] { // [87]
      2, (short)16503,
      -1, (short)0
    };
    actionTables[88] = new short[] { // [88]
      41, (short)16504,
      -1, (short)0
    };
    actionTables[89] = new short[] { // [89]
      22, (short)16509,
      -1, (short)-32722
    };
    actionTables[90] = new short[] { // [90]
      42, (short)16506,
      -1, (short)0
    };
    actionTables[91] = new short[] { // [91]
      -1, (short)-32721
    };
    actionTables[92] = new short[] { // [92]
      -1, (short)-32720
    };
    actionTables[93] = new short[] { // [93]
      2, (short)16406,
      16, (short)16526,
      -1, (short)0
    };
    actionTables[94] = new short[] { // [94]
      24, (short)16511,
      -1, (short)0
    };
    actionTables[95] = new short[] { // [95]
      28, (short)16518,
      -1, (short)0
    };
    actionTables[96] = new short[] { // [96]
      -1, (short)-32719
    };
    actionTables[97] = new short[] { // [97]
      45, (short)16515,
      -1, (short)-32718
    };
    actionTables[98] = new short[] { // [98]
      -1, (short)-32717
    };
    actionTables[99] = new short[] { // [99]
      -1, (short)-32716
    };
    actionTables[100] = new short[] { // [100]
      44, (short)16520,
      -1, (short)0
    };
    actionTables[101] = new short[] { // [101]
      -1, (short)-32715
    };
    actionTables[102] = new short[] { // [102]
      2, (short)16521,
      16, (short)16524,
      -1, (short)0
    };
    actionTables[103] = new short[] { // [103]
      44, (short)16523,
      -1, (short)-32714
    };
    actionTables[104] = new short[] { // [104]
      -1, (short)-32713
    };
    actionTables[105] = new short[] { // [105]
      2, (short)16521,
      -1, (short)0
    };
    actionTables[106] = new short[] { // [106]
      44, (short)16523,
      -1, (short)0
    };
    actionTables[107] = new short[] { // [107]
      -1, (short)-32712
    };
    actionTables[108] = new short[] { // [108]
      44, (short)16527,
      -1, (short)0
    };
    actionTables[109] = new short[] { // [109]
      24, (short)16529,
      -1, (short)0
    };
    actionTables[110] = new short[] { // [110]
      -1, (short)-32711
    };
    actionTables[111] = new short[] { // [111]
      42, (short)16533,
      -1, (short)0
    };
    actionTables[112] = new short[] { // [112]
      -1, (short)-32710
    };
    actionTables[113] = new short[] { // [113]
      2, (short)16535,
      -1, (short)0
    };
    actionTables[114] = new short[] { // [114]
      41, (short)16536,
      -1, (short)0
    };
    actionTables[115] = new short[] { // [115]
      11, (short)16541,
      12, (short)16548,
      -1, (short)-32709
    };
    actionTables[116] = new short[] { // [116]
      42, (short)16538,
      -1, (short)0
    };
    actionTables[117] = new short[] { // [117]
      -1, (short)-32708
    };
    actionTables[118] = new short[] { // [118]
      -1, (short)-32707
    };
    actionTables[119] = new short[] { // [119]
      2, (short)16543,
      -1, (short)0
    };
    actionTables[120] = new short[] { // [120]
      -1, (short)-32706
    };
    actionTables[121] = new short[] { // [121]
      45, (short)16545,
      -1, (short)-32705
    };
    actionTables[122] = new short[] { // [122]
      -1, (short)-32704
    };
    actionTables[123] = new short[] { // [123]
      2, (short)16546,
      -1, (short)0
    };
    actionTables[124] = new short[] { // [124]
      -1, (short)-32703
    };
    actionTables[125] = new short[] { // [125]
      11, (short)16551,
      12, (short)16575,
      -1, (short)0
    };
    actionTables[126] = new short[] { // [126]
      2, (short)16552,
      -1, (short)0
    };
    actionTables[127] = new short[] { // [127]
      41, (short)16553,
      -1, (short)0
    };
    // Shared by positions 169, 173, 206 and 230. These are the same numbers that appear as keys in
    // goto rows 24 and 26, so editing this one array changes all four positions.
    actionTables[128] = new short[] { // [128]
      7, (short)16490,
      8, (short)16496,
      10, (short)16574,
      13, (short)16563,
      31, (short)16562,
      -1, (short)-32702
    };
    actionTables[129] = new short[] { // [129]
      42, (short)16555,
      -1, (short)0
    };
    actionTables[130] = new short[] { // [130]
      -1, (short)-32701
    };
    actionTables[131] = new short[] { // [131]
      -1, (short)-32700
    };
    actionTables[132] = new short[] { // [132]
      -1, (short)-32699
    };
    actionTables[133] = new short[] { // [133]
      -1, (short)-32698
    };
    actionTables[134] = new short[] { // [134]
      8, (short)16494,
      -1, (short)-32727
    };
    actionTables[135] = new short[] { // [135]
      2, (short)16572,
      16, (short)16570,
      -1, (short)0
    };
    actionTables[136] = new short[] { // [136]
      -1, (short)-32697
    };
    actionTables[137] = new short[] { // [137]
      45, (short)16567,
      -1, (short)-32696
    };
    actionTables[138] = new short[] { // [138]
      -1, (short)-32695
    };
    actionTables[139] = new short[] { // [139]
      -1, (short)-32694
    };
    actionTables[140] = new short[] { // [140]
      -1, (short)-32693
    };
    actionTables[141] = new short[] { // [141]
      -1, (short)-32727
    };
    actionTables[142] = new short[] { // [142]
      2, (short)16576,
      -1, (short)0
    };
    actionTables[143] = new short[] { // [143]
      41, (short)16577,
      -1, (short)0
    };
    // Shared by positions 193, 197, 211 and 235, which match the remaining keys of goto rows 24
    // and 26. It resembles actionTables[128], but has a different value for key 7, no key 13, and
    // a different -1 value.
    actionTables[144] = new short[] { // [144]
      7, (short)16586,
      8, (short)16496,
      10, (short)16574,
      31, (short)16562,
      -1, (short)-32692
    };
    actionTables[145] = new short[] { // [145]
      42, (short)16579,
      -1, (short)0
    };
    actionTables[146] = new short[] { // [146]
      -1, (short)-32691
    };
    actionTables[147] = new short[] { // [147]
      -1, (short)-32690
    };
    actionTables[148] = new short[] { // [148]
      -1, (short)-32689
    };
    actionTables[149] = new short[] { // [149]
      -1, (short)-32688
    };
    // Has five keyed pairs, the most among the arrays used by only one position apart from the
    // start-like arrays.
    actionTables[150] = new short[] { // [150]
      2, (short)16572,
      3, (short)16488,
      15, (short)16492,
      16, (short)16570,
      39, (short)16479,
      -1, (short)0
    };
    actionTables[151] = new short[] { // [151]
      -1, (short)-32687
    };
    actionTables[152] = new short[] { // [152]
      2, (short)16589,
      -1, (short)0
    };
    actionTables[153] = new short[] { // [153]
      41, (short)16590,
      -1, (short)0
    };
    actionTables[154] = new short[] { // [154]
      42, (short)16592,
      -1, (short)0
    };
    actionTables[155] = new short[] { // [155]
      -1, (short)-32686
    };
    actionTables[156] = new short[] { // [156]
      2, (short)16594,
      -1, (short)0
    };
    actionTables[157] = new short[] { // [157]
      41, (short)16595,
      -1, (short)0
    };
    actionTables[158] = new short[] { // [158]
      42, (short)16597,
      -1, (short)0
    };
    actionTables[159] = new short[] { // [159]
      -1, (short)-32685
    };
    actionTables[160] = new short[] { // [160]
      -1, (short)-32684
    };
    // Holds a subset of the keys in actionTables[0] plus key 31, and, unlike that array, a
    // distinct value on its -1 pair.
    actionTables[161] = new short[] { // [161]
      5, (short)-32767,
      9, (short)16604,
      17, (short)16601,
      18, (short)16602,
      20, (short)16603,
      31, (short)16606,
      32, (short)16607,
      33, (short)16605,
      34, (short)16608,
      35, (short)16609,
      -1, (short)-32683
    };
    actionTables[162] = new short[] { // [162]
      -1, (short)-32682
    };
    // Referenced nine times in a row, at positions 217 to 225, so this single array stands in for
    // all of them.
    actionTables[163] = new short[] { // [163]
      -1, (short)-32725
    };
    actionTables[164] = new short[] { // [164]
      -1, (short)-32681
    };
    // Holds the same value as the non-terminal pairs for keys 11 and 12 in actionTables[80], as
    // its -1 pair.
    actionTables[165] = new short[] { // [165]
      -1, (short)-32726
    };
    actionTables[166] = new short[] { // [166]
      2, (short)16613,
      -1, (short)0
    };
    actionTables[167] = new short[] { // [167]
      41, (short)16614,
      -1, (short)0
    };
    actionTables[168] = new short[] { // [168]
      42, (short)16616,
      -1, (short)0
    };
    actionTables[169] = new short[] { // [169]
      -1, (short)-32680
    };
    actionTables[170] = new short[] { // [170]
      2, (short)16618,
      -1, (short)0
    };
    actionTables[171] = new short[] { // [171]
      41, (short)16619,
      -1, (short)0
    };
    actionTables[172] = new short[] { // [172]
      42, (short)16621,
      -1, (short)0
    };
    actionTables[173] = new short[] { // [173]
      -1, (short)-32679
    };
    actionTables[174] = new short[] { // [174]
      4, (short)16623,
      -1, (short)0
    };
    actionTables[175] = new short[] { // [175]
      -1, (short)-32678
    };
    actionTables[176] = new short[] { // [176]
      42, (short)16625,
      -1, (short)0
    };
    actionTables[177] = new short[] { // [177]
      -1, (short)-32677
    };
    actionTables[178] = new short[] { // [178]
      42, (short)16629,
      -1, (short)0
    };
    actionTables[179] = new short[] { // [179]
      -1, (short)-32676
    };
    actionTables[180] = new short[] { // [180]
      42, (short)16631,
      -1, (short)0
    };
    // The last action array. It is referenced only by the final position of stateActions, 247.
    actionTables[181] = new short[] { // [181]
      -1, (short)-32675
    };
  }
	
  /**
   * Builds stateActions from references alone. It needs actionTables to be fully populated,
   * because any index not yet assigned would copy a null into the position list.
   */
  private static void initStateActions() {
    // The literal has 248 entries, so positions run from 0 to 247. The indices into actionTables
    // repeat where positions share behaviour; for example, actionTables[33] fills positions 40
    // through 51.
    stateActions = new short[][] {
      actionTables[0],
      actionTables[1],
      actionTables[2],
      actionTables[3],
      actionTables[4],
      actionTables[5],
      actionTables[4],
      actionTables[6],
      actionTables[7],
      actionTables[8],
      actionTables[9],
      actionTables[10],
      actionTables[11],
      actionTables[12],
      actionTables[13],
      actionTables[14],
      actionTables[15],
      actionTables[16],
      actionTables[17],
      actionTables[18],
      actionTables[16],
      actionTables[19],
      actionTables[20],
      actionTables[21],
      actionTables[22],
      actionTables[20],
      actionTables[23],
      actionTables[24],
      actionTables[25],
      actionTables[26],
      actionTables[27],
      actionTables[28],
      actionTables[29],
      actionTables[18],
      actionTables[30],
      actionTables[31],
      actionTables[15],
      actionTables[11],
      actionTables[3],
      actionTables[32],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[33],
      actionTables[34],
      actionTables[35],
      actionTables[36],
      actionTables[37],
      actionTables[38],
      actionTables[39],
      actionTables[0],
      actionTables[40],
      actionTables[41],
      actionTables[4],
      actionTables[42],
      actionTables[43],
      actionTables[44],
      actionTables[45],
      actionTables[46],
      actionTables[3],
      actionTables[47],
      actionTables[48],
      actionTables[49],
      actionTables[50],
      actionTables[49],
      actionTables[51],
      actionTables[52],
      actionTables[52],
      actionTables[53],
      actionTables[54],
      actionTables[18],
      actionTables[55],
      actionTables[18],
      actionTables[56],
      actionTables[57],
      actionTables[58],
      actionTables[59],
      actionTables[3],
      actionTables[60],
      actionTables[61],
      actionTables[62],
      actionTables[63],
      actionTables[64],
      actionTables[65],
      actionTables[66],
      actionTables[67],
      actionTables[68],
      actionTables[69],
      actionTables[70],
      actionTables[71],
      actionTables[70],
      actionTables[72],
      actionTables[73],
      actionTables[74],
      actionTables[75],
      actionTables[76],
      actionTables[70],
      actionTables[77],
      actionTables[78],
      actionTables[79],
      actionTables[79],
      actionTables[80],
      actionTables[67],
      actionTables[81],
      actionTables[67],
      actionTables[82],
      actionTables[83],
      actionTables[84],
      actionTables[85],
      actionTables[86],
      actionTables[87],
      actionTables[88],
      actionTables[89],
      actionTables[90],
      actionTables[91],
      actionTables[89],
      actionTables[92],
      actionTables[93],
      actionTables[94],
      actionTables[95],
      actionTables[96],
      actionTables[97],
      actionTables[98],
      actionTables[95],
      actionTables[97],
      actionTables[99],
      actionTables[100],
      actionTables[101],
      actionTables[102],
      actionTables[103],
      actionTables[104],
      actionTables[105],
      actionTables[106],
      actionTables[107],
      actionTables[108],
      actionTables[18],
      actionTables[109],
      actionTables[95],
      actionTables[110],
      actionTables[89],
      actionTables[111],
      actionTables[112],
      actionTables[113],
      actionTables[114],
      actionTables[115],
      actionTables[116],
      actionTables[117],
      actionTables[115],
      actionTables[118],
      actionTables[119],
      actionTables[120],
      actionTables[121],
      actionTables[122],
      actionTables[123],
      actionTables[121],
      actionTables[124],
      actionTables[119],
      actionTables[120],
      actionTables[125],
      actionTables[126],
      actionTables[127],
      actionTables[128],
      actionTables[129],
      actionTables[130],
      actionTables[131],
      actionTables[128],
      actionTables[132],
      actionTables[133],
      actionTables[133],
      actionTables[133],
      actionTables[134],
      actionTables[135],
      actionTables[136],
      actionTables[137],
      actionTables[138],
      actionTables[135],
      actionTables[137],
      actionTables[139],
      actionTables[20],
      actionTables[140],
      actionTables[20],
      actionTables[140],
      actionTables[141],
      actionTables[142],
      actionTables[143],
      actionTables[144],
      actionTables[145],
      actionTables[146],
      actionTables[147],
      actionTables[144],
      actionTables[148],
      actionTables[149],
      actionTables[149],
      actionTables[149],
      actionTables[150],
      actionTables[151],
      actionTables[152],
      actionTables[153],
      actionTables[128],
      actionTables[154],
      actionTables[155],
      actionTables[156],
      actionTables[157],
      actionTables[144],
      actionTables[158],
      actionTables[159],
      actionTables[160],
      actionTables[161],
      actionTables[162],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[163],
      actionTables[164],
      actionTables[165],
      actionTables[166],
      actionTables[167],
      actionTables[128],
      actionTables[168],
      actionTables[169],
      actionTables[170],
      actionTables[171],
      actionTables[144],
      actionTables[172],
      actionTables[173],
      actionTables[174],
      actionTables[175],
      actionTables[176],
      actionTables[177],
      actionTables[39],
      actionTables[0],
      actionTables[178],
      actionTables[179],
      actionTables[180],
      actionTables[181]
    };
  }
	
  /**
   * Builds gotoTable entirely from literals and does not depend on any other table in this class.
   */
  private static void initGotoTable() {
    // Each row is a list of (key, value) pairs closed by a pair whose key is -1. Keys before it
    // ascend. Rows such as 0, 4 and 5 hold only the closing pair, and rows 24 and 26 share the
    // same eight keys but pair them with different values.
    gotoTable = new short[][] {
      { // 0
        -1, (short)1 
      },
      { // 1
        57, (short)240,
        58, (short)59,
        242, (short)246,
        243, (short)244,
        -1, (short)2 
      },
      { // 2
        3, (short)4,
        38, (short)39,
        67, (short)70,
        85, (short)70,
        -1, (short)61 
      },
      { // 3
        6, (short)7,
        61, (short)62,
        -1, (short)5 
      },
      { // 4
        -1, (short)3 
      },
      { // 5
        -1, (short)38 
      },
      { // 6
        -1, (short)49 
      },
      { // 7
        155, (short)156,
        -1, (short)153 
      },
      { // 8
        -1, (short)155 
      },
      { // 9
        164, (short)165,
        -1, (short)158 
      },
      { // 10
        162, (short)163,
        -1, (short)160 
      },
      { // 11
        -1, (short)40 
      },
      { // 12
        242, (short)243,
        -1, (short)58 
      },
      { // 13
        -1, (short)41 
      },
      { // 14
        215, (short)216,
        -1, (short)82 
      },
      { // 15
        85, (short)86,
        -1, (short)68 
      },
      { // 16
        72, (short)73,
        -1, (short)71 
      },
      { // 17
        -1, (short)72 
      },
      { // 18
        -1, (short)75 
      },
      { // 19
        -1, (short)52 
      },
      { // 20
        215, (short)226,
        -1, (short)214 
      },
      { // 21
        -1, (short)215 
      },
      { // 22
        -1, (short)42 
      },
      { // 23
        -1, (short)43 
      },
      { // 24
        169, (short)175,
        173, (short)175,
        193, (short)199,
        197, (short)199,
        206, (short)175,
        211, (short)199,
        230, (short)175,
        235, (short)199,
        -1, (short)44 
      },
      { // 25
        -1, (short)92 
      },
      { // 26
        169, (short)176,
        173, (short)176,
        193, (short)200,
        197, (short)200,
        206, (short)176,
        211, (short)200,
        230, (short)176,
        235, (short)200,
        -1, (short)45 
      },
      { // 27
        93, (short)94,
        110, (short)111,
        112, (short)113,
        -1, (short)107 
      },
      { // 28
        -1, (short)98 
      },
      { // 29
        98, (short)99,
        104, (short)105,
        -1, (short)97 
      },
      { // 30
        -1, (short)50 
      },
      { // 31
        -1, (short)166 
      },
      { // 32
        -1, (short)46 
      },
      { // 33
        206, (short)207,
        230, (short)231,
        -1, (short)170 
      },
      { // 34
        173, (short)174,
        -1, (short)172 
      },
      { // 35
        -1, (short)173 
      },
      { // 36
        -1, (short)51 
      },
      { // 37
        -1, (short)47 
      },
      { // 38
        211, (short)212,
        235, (short)236,
        -1, (short)194 
      },
      { // 39
        197, (short)198,
        -1, (short)196 
      },
      { // 40
        -1, (short)197 
      },
      { // 41
        -1, (short)177 
      },
      { // 42
        -1, (short)201 
      },
      { // 43
        202, (short)203,
        -1, (short)180 
      },
      { // 44
        184, (short)185,
        -1, (short)182 
      },
      { // 45
        183, (short)184,
        -1, (short)181 
      },
      { // 46
        25, (short)26,
        186, (short)187,
        188, (short)189,
        -1, (short)23 
      },
      { // 47
        33, (short)34,
        78, (short)79,
        80, (short)81,
        -1, (short)10 
      },
      { // 48
        20, (short)21,
        -1, (short)18 
      },
      { // 49
        8, (short)32,
        19, (short)20,
        125, (short)126,
        143, (short)144,
        -1, (short)17 
      },
      { // 50
        70, (short)74,
        72, (short)74,
        -1, (short)6 
      },
      { // 51
        -1, (short)48 
      },
      { // 52
        123, (short)124,
        147, (short)148,
        -1, (short)121 
      },
      { // 53
        -1, (short)123 
      },
      { // 54
        145, (short)146,
        -1, (short)128 
      },
      { // 55
        132, (short)133,
        -1, (short)130 
      },
      { // 56
        131, (short)132,
        -1, (short)129 
      },
      { // 57
        137, (short)138,
        140, (short)141,
        -1, (short)135 
      }
    };
  }
	
  /**
   * Builds reductionTable from literals only. Nothing else in this class reads it after
   * assignment.
   */
  private static void initReductionTable() {
    // Unlike the other tables, this array is not split into rows or pairs ending in -1. The value
    // -1 appears at several places inside it, so it cannot be treated as a terminator when reading
    // the array.
    reductionTable = new short[] { // reductionTable
      -1,2,0,-1,20,0,-1,-1,1,42,0,1,-1,3,0,43,1,3,-1,3,
      2,92,50,3,92,50,4,92,50,5,92,50,6,-1,48,0,89,47,
      2,-1,48,3,-1,46,0,91,49,2,-1,46,3,92,50,7,-1,
      2,2,47,5,1,53,11,9,43,1,2,46,4,2,55,13,
      5,-1,16,0,57,15,2,-1,16,2,59,17,1,60,18,4,
      60,18,3,55,13,6,64,22,2,65,23,2,66,24,3,-1,
      29,0,69,27,3,-1,29,2,-1,28,3,-1,28,2,69,27,
      2,66,24,2,-1,25,1,-1,31,1,63,21,1,68,26,3,
      68,26,2,-1,52,0,93,51,9,-1,52,2,95,53,4,-1,
      55,0,96,54,2,-1,55,3,98,56,2,-1,57,2,-1,57,
      3,98,56,4,95,53,6,93,51,5,-1,7,0,48,6,
      5,-1,7,2,50,8,2,-1,10,0,51,9,2,-1,10,3,
      -1,34,0,72,30,6,75,33,1,-1,34,2,77,35,1,83,
      41,2,-1,44,0,85,43,2,-1,44,3,87,45,2,-1,39,
      0,78,36,6,80,38,1,-1,39,2,82,40,1,84,42,2,
      72,30,5,78,36,5,61,19,1,-1,14,1,-1,14,2,
      -1,20,2,74,32,6,79,37,6,54,12,2,53,11,8,53,
      11,7,53,11,6 
    };
  }
	
  /**
   * Lets a caller choose the lexer class, for example a test lexer, instead of ArchitectureLexer.
   * Note that the parameter order is (rep, lexerClass) while the superclass call takes
   * (lexerClass, rep). Both constructors pass the same static arrays, so parser instances differ
   * only in reporter and lexer.
   */
  public ArchitectureParser(MessageReporter rep, Class<? extends ILexer> lexerClass) {
    // The static tables are already built at this point, because the JVM completes class
    // initialization before any constructor of the class runs.
    super(lexerClass, rep, nodes, stateActions,
      gotoTable, reductionTable);
  }
	
  /**
   * Convenience form that fixes the lexer to ArchitectureLexer and otherwise behaves exactly like
   * the two-argument constructor.
   */
  public ArchitectureParser(MessageReporter rep) {
    // Supplies ArchitectureLexer.class in the lexerClass slot. Nothing is cloned, so this instance
    // and all others share the same table arrays.
    super(ArchitectureLexer.class, rep, nodes, stateActions,
      gotoTable, reductionTable);
  }
}
