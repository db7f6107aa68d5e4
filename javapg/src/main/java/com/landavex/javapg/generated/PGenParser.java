/*
 * Builds, once when the class is loaded, the constant tables that the AbstractLALRParser
 * constructor takes: node objects, per-state action rows, goto rows and a flat reduction array. A
 * static initializer fills the static fields in a fixed order. The 163 action rows are created
 * first, and stateActions is then assembled only from references to those rows. Both constructors
 * hand the same static arrays to the superclass, so every instance uses one shared set of tables.
 * The two constructors differ only in whether the caller chooses the lexer class or PGenLexer is
 * used.
 */
package com.landavex.javapg.generated;

import com.landavex.javapg.generated.node.NT_Basic;
import com.landavex.javapg.generated.node.NT_BasicPattern;
import com.landavex.javapg.generated.node.NT_CharSet;
import com.landavex.javapg.generated.node.NT_CharSetDef;
import com.landavex.javapg.generated.node.NT_CharSetElem;
import com.landavex.javapg.generated.node.NT_CharSetItem;
import com.landavex.javapg.generated.node.NT_ClassDecl;
import com.landavex.javapg.generated.node.NT_Elem;
import com.landavex.javapg.generated.node.NT_Element;
import com.landavex.javapg.generated.node.NT_ExternalLexer;
import com.landavex.javapg.generated.node.NT_Group;
import com.landavex.javapg.generated.node.NT_Keyword;
import com.landavex.javapg.generated.node.NT_LexerBody;
import com.landavex.javapg.generated.node.NT_LexerSpec;
import com.landavex.javapg.generated.node.NT_Modifier;
import com.landavex.javapg.generated.node.NT_PackageSpec;
import com.landavex.javapg.generated.node.NT_ParserGen;
import com.landavex.javapg.generated.node.NT_ParserSpec;
import com.landavex.javapg.generated.node.NT_Pattern;
import com.landavex.javapg.generated.node.NT_PrecList;
import com.landavex.javapg.generated.node.NT_Rhs;
import com.landavex.javapg.generated.node.NT_Rule;
import com.landavex.javapg.generated.node.NT_Seq;
import com.landavex.javapg.generated.node.NT_Term;
import com.landavex.javapg.generated.node.NT_TokSeq;
import com.landavex.javapg.generated.node.NT_TokenDecl;
import com.landavex.javapg.generated.node.NT_TokenSet;
import com.landavex.javapg.generated.node.NT_TokenSpec;
import com.landavex.javapg.generated.node.NT_VisitorSpec;
import com.landavex.javapg.generated.node.T_ANY;
import com.landavex.javapg.generated.node.T_ASTERISK;
import com.landavex.javapg.generated.node.T_AT;
import com.landavex.javapg.generated.node.T_ATBOL;
import com.landavex.javapg.generated.node.T_CHAR;
import com.landavex.javapg.generated.node.T_DELETABLE;
import com.landavex.javapg.generated.node.T_IDENT;
import com.landavex.javapg.generated.node.T_IGNORABLE;
import com.landavex.javapg.generated.node.T_INSENSITIVE;
import com.landavex.javapg.generated.node.T_KWERROR;
import com.landavex.javapg.generated.node.T_KWSKIP;
import com.landavex.javapg.generated.node.T_OPT;
import com.landavex.javapg.generated.node.T_PLUS;
import com.landavex.javapg.generated.node.T_PRECIOUS;
import com.landavex.javapg.generated.node.T_PREDEF;
import com.landavex.javapg.generated.node.T_START;
import com.landavex.javapg.generated.node.T_STRING;
import com.landavex.javapg.generated.node.T_TOKEN;
import com.landavex.javapg.generated.node.T_VARIABLE;
import com.landavex.javapg.generated.node.T_WEAK;
import com.landavex.javapg.runtime.lalr.AbstractLALRParser;
import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.Node;

/**
 * Adds no behaviour of its own beyond the constructors; all it contributes is the table data
 * passed through super.
 */
public class PGenParser extends AbstractLALRParser {

  /**
   * Holds 64 slots: indexes 0 to 19 hold the T_ objects (T_IDENT through T_AT), and indexes 20 to
   * 63 hold NT_ objects or null.
   */
  private static Node[]     nodes;
  /**
   * Working store of 163 distinct rows; only initStateActions reads it, and it is not itself
   * passed to the superclass.
   */
  private static short[][]  actionTables;
  /**
   * One entry per state index 0 to 206; each entry is a reference to a row of actionTables, not a
   * copy, so several states can share one array.
   */
  private static short[][]  stateActions;
  /**
   * Holds 44 rows, one for each nodes slot from index 20 on; its layout is described at
   * initGotoTable.
   */
  private static short[][]  gotoTable;
  /**
   * Flat array with no per-row structure of its own; see initReductionTable for the patterns in
   * its values.
   */
  private static short[]    reductionTable;

  static {
    // The calls run in this order because initStateActions indexes into actionTables; the other
    // three initializers do not depend on each other.
    initNodes();

    initActionTables0();

    // This call must follow initActionTables0. With actionTables still null, the first index would
    // throw NullPointerException, and class loading would fail with ExceptionInInitializerError.
    initStateActions();
    initGotoTable();
    initReductionTable();
  }

  private static void initNodes() {
    // Fifteen slots hold null instead of an object: 22, 25, 27, 28, 30, 35, 37, 43, 47, 49, 51,
    // 54, 56, 59 and 61. Shifting any entry moves every later index, which the reduction array
    // lines up with.
    nodes = new Node[] { new T_IDENT(), new T_PREDEF(), new T_CHAR(), new T_STRING(), new T_KWSKIP(), new T_KWERROR(),
                         new T_TOKEN(), new T_ANY(), new T_VARIABLE(), new T_PRECIOUS(), new T_WEAK(), new T_DELETABLE() ,
                         new T_IGNORABLE(), new T_INSENSITIVE(), new T_START(), new T_ASTERISK(), new T_ATBOL(), new T_OPT(),
                         new T_PLUS(), new T_AT(), new NT_ParserGen(), new NT_PackageSpec(), null, 
                         new NT_LexerSpec(), new NT_ExternalLexer(), null, new NT_LexerBody(), null, null, new NT_ParserSpec(),
                         null, new NT_VisitorSpec(), new NT_TokenSet(), new NT_CharSetDef(), new NT_CharSet(),
                         null, new NT_CharSetElem(), null, new NT_CharSetItem(), new NT_TokenSpec(), new NT_Modifier(),
                         new NT_TokenDecl(), new NT_Group(), null, new NT_Keyword(), new NT_Pattern(),
                         new NT_BasicPattern(), null, new NT_Seq(), null, new NT_Term(), null, new NT_Basic(),
                         new NT_PrecList(), null, new NT_Rule(), null, new NT_ClassDecl(), new NT_Rhs(), null, new NT_TokSeq(), 
                         null, new NT_Element(), new NT_Elem() };
  }
  
  private static void initActionTables0() {
    // Rows are filled in index order 0 to 162, and the highest row stateActions refers to is 162,
    // so the size must stay at least 163.
    actionTables = new short[163][];
    // Each row is a run of pairs closed by -1 and one final value. Row 0 has the single pair 27,
    // 16584 and closes with -1, 0. What each value means is decided by AbstractLALRParser, not
    // here.
    actionTables[0] = new short[] {27, 16584, -1, 0};
    actionTables[1] = new short[] {0, -16384, -1, 0};
    actionTables[2] = new short[] {23, 16450, -1, 0};
    actionTables[3] = new short[] {25, 16389, -1, 0};
    // Row 4 holds no pairs, only the closing -1 and its value. Rows 11, 13, 19 and many others
    // have the same two-element shape.
    actionTables[4] = new short[] {-1, -32767};
    actionTables[5] = new short[] {2, 16390, -1, 0};
    actionTables[6] = new short[] {36, 16391, -1, 0};
    actionTables[7] = new short[] {28, 16447, -1, 0};
    // Within every row the first members of the pairs rise, here 2, 11, 13, 16; new pairs should
    // keep that order. Row 9 is this row without the pair keyed 11. Row 12 has row 9's pairs but
    // closes with -32765 instead of 0.
    actionTables[8] = new short[] {2, 16428, 11, 16438, 13, 16436, 16, 16437, -1, 0};
    actionTables[9] = new short[] {2, 16428, 13, 16436, 16, 16437, -1, 0};
    actionTables[10] = new short[] {37, 16395, -1, 0};
    actionTables[11] = new short[] {-1, -32766};
    actionTables[12] = new short[] {2, 16428, 13, 16436, 16, 16437, -1, -32765};
    actionTables[13] = new short[] {-1, -32764};
    actionTables[14] = new short[] {2, 16399, -1, 0};
    actionTables[15] = new short[] {34, 16422, 39, 16425, -1, 0};
    actionTables[16] = new short[] {39, 16401, -1, 0};
    actionTables[17] = new short[] {2, 16420, 9, 16421, 34, 16417, -1, 0};
    actionTables[18] = new short[] {32, 16403, -1, 0};
    actionTables[19] = new short[] {-1, -32763};
    actionTables[20] = new short[] {38, 16406, -1, -32762};
    actionTables[21] = new short[] {-1, -32761};
    actionTables[22] = new short[] {-1, -32760};
    actionTables[23] = new short[] {-1, -32759};
    actionTables[24] = new short[] {2, 16420, 9, 16421, 34, 16417, -1, -32758};
    actionTables[25] = new short[] {-1, -32757};
    actionTables[26] = new short[] {17, 16415, 19, 16414, 20, 16416, -1, -32756};
    actionTables[27] = new short[] {-1, -32755};
    actionTables[28] = new short[] {-1, -32754};
    actionTables[29] = new short[] {35, 16419, -1, 0};
    actionTables[30] = new short[] {-1, -32753};
    actionTables[31] = new short[] {-1, -32752};
    actionTables[32] = new short[] {2, 16423, -1, 0};
    actionTables[33] = new short[] {35, 16424, -1, 0};
    actionTables[34] = new short[] {-1, -32751};
    actionTables[35] = new short[] {32, 16427, -1, 0};
    actionTables[36] = new short[] {-1, -32750};
    actionTables[37] = new short[] {34, 16422, 39, 16433, -1, 0};
    actionTables[38] = new short[] {39, 16430, -1, 0};
    actionTables[39] = new short[] {32, 16432, -1, 0};
    actionTables[40] = new short[] {32, 16435, -1, 0};
    actionTables[41] = new short[] {-1, -32749};
    actionTables[42] = new short[] {-1, -32748};
    actionTables[43] = new short[] {2, 16439, -1, 0};
    actionTables[44] = new short[] {33, 16442, -1, -32747};
    actionTables[45] = new short[] {32, 16441, -1, 0};
    actionTables[46] = new short[] {-1, -32746};
    actionTables[47] = new short[] {2, 16443, -1, 0};
    actionTables[48] = new short[] {-1, -32745};
    actionTables[49] = new short[] {37, 16446, -1, 0};
    actionTables[50] = new short[] {-1, -32744};
    actionTables[51] = new short[] {2, 16448, -1, 0};
    actionTables[52] = new short[] {32, 16449, -1, 0};
    actionTables[53] = new short[] {-1, -32743};
    actionTables[54] = new short[] {2, 16451, -1, 0};
    actionTables[55] = new short[] {31, 16581, 36, 16453, -1, 0};
    actionTables[56] = new short[] {-1, -32742};
    actionTables[57] = new short[] {22, 16551, 26, 16572, -1, -32741};
    actionTables[58] = new short[] {22, 16551, -1, -32741};
    // This row spans two source lines and holds nine pairs, keyed 2 through 24. Row 62 repeats the
    // same nine pairs and differs only in its closing value, -32739 instead of 0.
    actionTables[59] = new short[] {2, 16492, 6, 16486, 7, 16460, 8, 16495, 10, 16502, 11, 16501, 14, 16500, 15, 
                       16503, 24, 16541, -1, 0};
    actionTables[60] = new short[] {37, 16457, -1, 0};
    actionTables[61] = new short[] {-1, -32740};
    actionTables[62] = new short[] {2, 16492, 6, 16486, 7, 16460, 8, 16495, 10, 16502, 11, 16501, 14, 16500, 15, 
                       16503, 24, 16541, -1, -32739};
    actionTables[63] = new short[] {-1, -32738};
    actionTables[64] = new short[] {2, 16475, 3, 16476, 4, 16477, 5, 16480, 18, 16463, 21, 16481, 34, 16482, -1, 0};
    actionTables[65] = new short[] {32, 16462, -1, 0};
    actionTables[66] = new short[] {-1, -32737};
    actionTables[67] = new short[] {2, 16475, 3, 16476, 4, 16477, 5, 16480, 21, 16481, 34, 16482, -1, 0};
    actionTables[68] = new short[] {-1, -32736};
    actionTables[69] = new short[] {38, 16467, -1, -32735};
    actionTables[70] = new short[] {-1, -32734};
    actionTables[71] = new short[] {-1, -32733};
    actionTables[72] = new short[] {-1, -32732};
    actionTables[73] = new short[] {2, 16475, 3, 16476, 4, 16477, 5, 16480, 21, 16481, 34, 16482, -1, -32731};
    actionTables[74] = new short[] {-1, -32730};
    actionTables[75] = new short[] {17, 16415, 19, 16414, 20, 16416, -1, -32729};
    actionTables[76] = new short[] {-1, -32728};
    actionTables[77] = new short[] {-1, -32727};
    // Row 78 has the same closing value as row 77, -32727, plus one extra pair, 29, 16478. Rows
    // 146 and 143 relate the same way around -32703.
    actionTables[78] = new short[] {29, 16478, -1, -32727};
    actionTables[79] = new short[] {4, 16479, -1, 0};
    actionTables[80] = new short[] {-1, -32726};
    actionTables[81] = new short[] {35, 16484, -1, 0};
    actionTables[82] = new short[] {-1, -32725};
    actionTables[83] = new short[] {32, 16488, -1, 0};
    actionTables[84] = new short[] {2, 16492, 8, 16495, -1, 0};
    actionTables[85] = new short[] {32, 16491, -1, 0};
    actionTables[86] = new short[] {39, 16493, -1, 0};
    actionTables[87] = new short[] {-1, -32724};
    actionTables[88] = new short[] {2, 16496, -1, 0};
    actionTables[89] = new short[] {-1, -32723};
    actionTables[90] = new short[] {32, 16498, -1, 0};
    actionTables[91] = new short[] {-1, -32722};
    actionTables[92] = new short[] {-1, -32721};
    actionTables[93] = new short[] {-1, -32720};
    actionTables[94] = new short[] {24, 16504, -1, 0};
    actionTables[95] = new short[] {2, 16505, -1, 0};
    actionTables[96] = new short[] {39, 16506, -1, 0};
    actionTables[97] = new short[] {36, 16508, -1, 0};
    actionTables[98] = new short[] {2, 16535, 12, 16528, 14, 16514, -1, -32719};
    actionTables[99] = new short[] {37, 16510, -1, 0};
    actionTables[100] = new short[] {32, 16511, -1, -32718};
    actionTables[101] = new short[] {-1, -32717};
    actionTables[102] = new short[] {-1, -32716};
    actionTables[103] = new short[] {2, 16522, 12, 16515, -1, 0};
    actionTables[104] = new short[] {2, 16516, -1, 0};
    actionTables[105] = new short[] {39, 16517, -1, 0};
    actionTables[106] = new short[] {4, 16520, 5, 16518, -1, 0};
    actionTables[107] = new short[] {32, 16519, -1, 0};
    actionTables[108] = new short[] {-1, -32715};
    actionTables[109] = new short[] {32, 16521, -1, 0};
    actionTables[110] = new short[] {39, 16523, -1, 0};
    actionTables[111] = new short[] {4, 16526, 5, 16524, -1, 0};
    actionTables[112] = new short[] {32, 16525, -1, 0};
    actionTables[113] = new short[] {-1, -32714};
    actionTables[114] = new short[] {32, 16527, -1, 0};
    actionTables[115] = new short[] {2, 16529, -1, 0};
    actionTables[116] = new short[] {39, 16530, -1, 0};
    actionTables[117] = new short[] {4, 16533, 5, 16531, -1, 0};
    actionTables[118] = new short[] {32, 16532, -1, 0};
    actionTables[119] = new short[] {32, 16534, -1, 0};
    actionTables[120] = new short[] {39, 16536, -1, 0};
    actionTables[121] = new short[] {4, 16539, 5, 16537, -1, 0};
    actionTables[122] = new short[] {32, 16538, -1, 0};
    actionTables[123] = new short[] {-1, -32713};
    actionTables[124] = new short[] {32, 16540, -1, 0};
    actionTables[125] = new short[] {2, 16542, -1, 0};
    actionTables[126] = new short[] {39, 16543, -1, 0};
    actionTables[127] = new short[] {36, 16545, -1, 0};
    actionTables[128] = new short[] {37, 16547, -1, 0};
    actionTables[129] = new short[] {32, 16548, -1, -32712};
    // Row 130 closes with the same -32718 as row 100 but lacks row 100's pair 32, 16511. The two
    // remain separate arrays, used by different states.
    actionTables[130] = new short[] {-1, -32718};
    actionTables[131] = new short[] {-1, -32711};
    actionTables[132] = new short[] {2, 16552, -1, 0};
    actionTables[133] = new short[] {39, 16553, -1, 0};
    actionTables[134] = new short[] {2, 16569, 3, 16570, 4, 16566, 5, 16571, -1, 0};
    actionTables[135] = new short[] {32, 16555, -1, 0};
    actionTables[136] = new short[] {-1, -32710};
    actionTables[137] = new short[] {30, 16558, -1, -32709};
    actionTables[138] = new short[] {-1, -32708};
    actionTables[139] = new short[] {-1, -32707};
    actionTables[140] = new short[] {38, 16563, -1, -32706};
    actionTables[141] = new short[] {-1, -32705};
    actionTables[142] = new short[] {-1, -32704};
    actionTables[143] = new short[] {29, 16567, -1, -32703};
    actionTables[144] = new short[] {4, 16568, -1, 0};
    actionTables[145] = new short[] {-1, -32702};
    actionTables[146] = new short[] {-1, -32703};
    actionTables[147] = new short[] {2, 16573, -1, 0};
    actionTables[148] = new short[] {32, 16574, -1, 0};
    actionTables[149] = new short[] {-1, -32701};
    actionTables[150] = new short[] {37, 16577, -1, 0};
    actionTables[151] = new short[] {-1, -32700};
    actionTables[152] = new short[] {32, 16580, -1, 0};
    actionTables[153] = new short[] {-1, -32699};
    actionTables[154] = new short[] {2, 16582, -1, 0};
    actionTables[155] = new short[] {31, 16581, -1, -32698};
    actionTables[156] = new short[] {-1, -32697};
    actionTables[157] = new short[] {2, 16585, -1, 0};
    actionTables[158] = new short[] {31, 16588, -1, -32696};
    actionTables[159] = new short[] {32, 16587, -1, 0};
    actionTables[160] = new short[] {-1, -32695};
    actionTables[161] = new short[] {2, 16589, -1, 0};
    actionTables[162] = new short[] {-1, -32694};
  }
  
  private static void initStateActions() {
    // Lists 207 references, for states 0 to 206. For states 0 to 21, state i uses actionTables[i].
    // After that, rows are reused: row 17 serves states 17, 22, 33, 41, 46 and 49, and state 23
    // reuses row 20. Because these are shared array objects, changing an element of a shared row
    // after initialization would change it for every state that points to it.
    stateActions = new short[][] { actionTables[0], actionTables[1], actionTables[2], actionTables[3], actionTables[4], 
                                   actionTables[5], actionTables[6], actionTables[7], actionTables[8], actionTables[9],
                                   actionTables[10], actionTables[11], actionTables[12], actionTables[13], actionTables[14],
                                   actionTables[15], actionTables[16], actionTables[17], actionTables[18], actionTables[19],
                                   actionTables[20], actionTables[21], actionTables[17], actionTables[20], actionTables[22],
                                   actionTables[23], actionTables[24], actionTables[25], actionTables[26], actionTables[27],
                                   actionTables[28], actionTables[28], actionTables[28], actionTables[17], actionTables[29],
                                   actionTables[30], actionTables[31], actionTables[31], actionTables[32], actionTables[33],
                                   actionTables[34], actionTables[17], actionTables[35], actionTables[36], actionTables[37],
                                   actionTables[38], actionTables[17], actionTables[39], actionTables[36], actionTables[17],
                                   actionTables[40], actionTables[41], actionTables[42], actionTables[42], actionTables[43],
                                   actionTables[44], actionTables[45], actionTables[46], actionTables[47], actionTables[44],
                                   actionTables[48], actionTables[49], actionTables[50], actionTables[51], actionTables[52],
                                   actionTables[53], actionTables[54], actionTables[55], actionTables[56], actionTables[57], 
                                   actionTables[58], actionTables[59], actionTables[60], actionTables[61], actionTables[62],
                                   actionTables[63], actionTables[64], actionTables[65], actionTables[66], actionTables[67],
                                   actionTables[68], actionTables[69], actionTables[70], actionTables[67], actionTables[69],
                                   actionTables[71], actionTables[72], actionTables[73], actionTables[74], actionTables[75],
                                   actionTables[76], actionTables[77], actionTables[77], actionTables[78], actionTables[79],
                                   actionTables[80], actionTables[77], actionTables[77], actionTables[67], actionTables[81],
                                   actionTables[80], actionTables[82], actionTables[64], actionTables[83], actionTables[66],
                                   actionTables[84], actionTables[85], actionTables[66], actionTables[86], actionTables[64],
                                   actionTables[87], actionTables[88], actionTables[89], actionTables[90], actionTables[91],
                                   actionTables[92], actionTables[93], actionTables[93], actionTables[93], actionTables[94],
                                   actionTables[95], actionTables[96], actionTables[67], actionTables[97], actionTables[98],
                                   actionTables[99], actionTables[100], actionTables[101], actionTables[98], actionTables[102],
                                   actionTables[103], actionTables[104], actionTables[105], actionTables[106], actionTables[107],
                                   actionTables[108], actionTables[109], actionTables[108], actionTables[110], actionTables[111], 
                                   actionTables[112], actionTables[113], actionTables[114], actionTables[113], actionTables[115],
                                   actionTables[116], actionTables[117], actionTables[118], actionTables[113], actionTables[119],
                                   actionTables[113], actionTables[120], actionTables[121], actionTables[122], actionTables[123],
                                   actionTables[124], actionTables[123], actionTables[125], actionTables[126], actionTables[67],
                                   actionTables[127], actionTables[98], actionTables[128], actionTables[129], actionTables[130],
                                   actionTables[58], actionTables[131], actionTables[132], actionTables[133], actionTables[134],
                                   actionTables[135], actionTables[136], actionTables[137], actionTables[138], actionTables[134], 
                                   actionTables[137], actionTables[139], actionTables[140], actionTables[141], actionTables[134],
                                   actionTables[140], actionTables[142], actionTables[143], actionTables[144], actionTables[145], 
                                   actionTables[146], actionTables[146], actionTables[146], actionTables[147], actionTables[148],
                                   actionTables[149], actionTables[59], actionTables[150], actionTables[151], actionTables[56],
                                   actionTables[152], actionTables[153], actionTables[154], actionTables[155], actionTables[156],
                                   actionTables[157], actionTables[158], actionTables[159], actionTables[160], actionTables[161],
                                   actionTables[158], actionTables[162] };
  }

  private static void initGotoTable() {
    // Each row is a run of pairs followed by -1 and one final value, for example {205, 206, -1,
    // 202}; a row such as {-1, 1} has no pairs. In every pair the second value is the first plus
    // one, such as 70, 71 and 165, 166. Every value present lies between 1 and 206, so each one is
    // a valid index into stateActions.
    gotoTable = new short[][] { new short[] {-1, 1}, new short[] {-1, 2}, new short[] {205, 206, -1, 202}, new short[] {-1, 3}, 
                                new short[] {-1, 194}, new short[] {198, 199, -1, 195}, new short[] {-1, 68}, 
                                new short[] {70, 71, 165, 166, -1, 191}, new short[] {74, 75, 191, 192, -1, 72}, 
                                new short[] {-1, 4}, new short[] {9, 10, 12, 13, -1, 61}, new short[] {-1, 8}, new short[] {-1, 70}, 
                                new short[] {-1, 165}, new short[] {-1, 170}, new short[] {175, 176, -1, 173}, 
                                new short[] {174, 175, -1, 172}, new short[] {180, 181, -1, 178}, new short[] {179, 180, -1, 177}, 
                                new short[] {-1, 74}, new short[] {-1, 105}, new short[] {105, 106, -1, 113}, new short[] {-1, 115}, 
                                new short[] {128, 129, 161, 162, -1, 125}, new short[] {-1, 128}, 
                                new short[] {102, 103, 109, 110, -1, 77}, 
                                new short[] {79, 80, 98, 99, 122, 123, 159, 160, -1, 101}, new short[] {84, 85, -1, 82}, 
                                new short[] {83, 84, -1, 81}, new short[] {87, 88, -1, 86}, new short[] {-1, 87}, 
                                new short[] {89, 90, -1, 29}, new short[] {-1, 89}, new short[] {-1, 9}, new short[] {59, 60, -1, 56}, 
                                new short[] {-1, 12}, new short[] {-1, 14}, new short[] {44, 45, -1, 16}, 
                                new short[] {33, 34, 41, 42, 46, 47, 49, 50, -1, 18}, new short[] {23, 24, -1, 21}, 
                                new short[] {22, 23, -1, 20}, new short[] {26, 27, -1, 25}, new short[] {-1, 26}, 
                                new short[] {-1, 28} };
  }

  private static void initReductionTable() {
    // A flat sequence with no row boundaries. Many stretches show a value 20 greater than the one
    // after it, as in 20, 0 and 29, 9 and 55, 35, where nodes[20], nodes[29] and nodes[55] are
    // NT_ParserGen, NT_ParserSpec and NT_Rule. Where -1 stands in that place, as in -1, 10 and -1,
    // 39, the matching nodes slot (nodes[30], nodes[59]) is null. Inserting or removing entries in
    // nodes would break this alignment.
    reductionTable = new short[] {-1, -1, 1, 20, 0, 3, 29, 9, 7, -1, 10, 1, -1, 10, 2, 55, 35, 6, -1, 39, 0, 58, 38, 2, -1, 39, 
                                  3, 60, 40, 1, -1, 41, 1, -1, 41, 2, 62, 42, 1, 62, 42, 2, -1, 31, 1, 63, 43, 3, 63, 43, 1, 57, 
                                  37, 3, 55, 35, 5, 55, 35, 4, -1, 36, 1, -1, 34, 0, 53, 33, 4, -1, 34, 3, 29, 9, 6, 31, 11, 3, 23, 
                                  3, 3, -1, 7, 0, 26, 6, 5, -1, 8, 1, -1, 8, 2, 39, 19, 3, 45, 25, 2, -1, 27, 0, 46, 26, 2, -1, 
                                  27, 3, 48, 28, 1, -1, 29, 1, -1, 29, 2, 50, 30, 1, 50, 30, 2, 52, 32, 1, 52, 32, 3, 45, 25, 1, 
                                  41, 21, 3, 41, 21, 2, 39, 19, 2, 39, 19, 1, 40, 20, 1, -1, 23, 0, 42, 22, 8, 42, 22, 9, -1, 23, 
                                  2, 44, 24, 6, 44, 24, 5, 44, 24, 4, 42, 22, 7, -1, 7, 2, 33, 13, 5, -1, 15, 0, 34, 14, 2, -1, 
                                  15, 3, -1, 17, 0, 36, 16, 2, -1, 17, 3, 38, 18, 1, 38, 18, 3, 32, 12, 3, 26, 6, 4, 24, 4, 2, -1, 
                                  5, 2, -1, 5, 3, -1, 2, 0, 21, 1, 4, -1, 2, 3 };
  }

  
  /**
   * @param rep the object used to report errors
   * @param lexerClass the class used as lexer
   */
  public PGenParser(MessageReporter rep, Class<? extends ILexer> lexerClass) {
    // The superclass receives lexerClass before rep, the reverse of this constructor's parameter
    // order, together with the four shared static tables. Those tables were built during class
    // initialization, so they are always ready before this constructor runs.
    super(lexerClass, rep, nodes, stateActions, gotoTable, reductionTable);
  }

  /**
   * @param rep the object used to report errors
   */
  public PGenParser(MessageReporter rep) {
    // Behaves like the two-argument constructor, with PGenLexer fixed as the lexer class and the
    // same shared tables.
    super(PGenLexer.class, rep, nodes, stateActions, gotoTable, reductionTable);
  }
}
