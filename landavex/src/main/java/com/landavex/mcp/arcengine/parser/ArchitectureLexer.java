/*
 * Splits architecture-description text into tokens with a table-driven DFA. The constructor hands
 * the DFALexer base class four things: the state array, a 128-entry character-class map, an empty
 * range list and the token display names. Each input character maps to one of 19 classes. A
 * state's transitions array is indexed by that class, and -1 marks a missing edge. Accepting
 * states carry the Token they yield, and the identifier state carries the keyword table as well.
 * The int constants are token ids, and each one also indexes literals for its display name.
 */
package com.landavex.mcp.arcengine.parser;

import com.landavex.javapg.runtime.lexer.ByteState;
import com.landavex.javapg.runtime.lexer.DFALexer;
import com.landavex.javapg.runtime.lexer.Keyword;
import com.landavex.javapg.runtime.lexer.KeywordToken;
import com.landavex.javapg.runtime.lexer.State;
import com.landavex.javapg.runtime.lexer.Token;

public class ArchitectureLexer extends DFALexer {
  /**
   * Ids are not in declaration order; each value is the index of its display name in literals, for
   * example ANY is 16 and literals[16] is "'any'".
   */
  public final static int ANY = 16;

  public final static int PRIORITY = 37;

  public final static int OPTIONAL = 31;

  public final static int RBRACE = 42;

  public final static int RELAXED = 34;

  public final static int PATTERN = 19;

  public final static int CONNECTION_SCHEME = 26;

  public final static int EXCLUDE = 8;

  public final static int MODEL = 40;

  public final static int AND = 38;

  public final static int EXPOSED = 9;

  public final static int CONNECT = 22;

  public final static int NUMBER = 4;

  public final static int DISCONNECT = 21;

  public final static int LOCAL = 20;

  public final static int CONNECTOR = 12;

  public final static int ALL = 15;

  public final static int DOT = 44;

  public final static int INCLUDE = 7;

  public final static int FROM = 23;

  public final static int STRICT = 35;

  public final static int PUBLIC = 17;

  public final static int USING = 27;

  public final static int CLASS = 30;

  public final static int TARGET = 28;

  public final static int UNRESTRICTED = 33;

  public final static int REQUIRE = 29;

  public final static int OVERRIDE = 25;

  public final static int DEPRECATED = 32;

  public final static int ARTIFACT = 5;

  public final static int LBRACE = 41;

  public final static int COMMA = 45;

  public final static int STRING = 3;

  public final static int TO = 24;

  public final static int INTERFACE = 11;

  public final static int EXPORT = 13;

  public final static int NOT = 39;

  public final static int COLON = 43;

  public final static int STRONG = 10;

  public final static int APPLY = 14;

  public final static int IDENT = 2;

  public final static int EXTEND = 6;

  public final static int HIDDEN = 18;

  public final static int TRANSITIVELY = 36;
  /**
   * Every instance shares the same static tables, built once when the class initializes, so
   * constructing a lexer allocates no new tables.
   */
  public ArchitectureLexer() {
    super(states, 0, 0, basicMap, rangeList, literals);
  }

  @Override
  public boolean isVariable(int token) {
    // IDENT, STRING and NUMBER (ids 2, 3 and 4) are the only tokens whose text varies; every
    // keyword and punctuation id lies outside this range and returns false.
    return token >= 2 && token <= 4;
  }

  @Override
  public boolean isPrecious(int token) {
    // Ids 2 through 43 return true, covering IDENT up to COLON; end of input (0), the error id
    // (1), DOT (44) and COMMA (45) all fall outside and return false.
    return token >= 2 && token <= 43;
  }
  /**
   * Character-class map for codes 0 to 127, eight rows of sixteen; entry c gives the column used
   * in every transitions array, so each value must stay between 0 and 18 to index those 19-entry
   * rows.
   */
  private static final byte[] basicMap = {0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 17, 0, 7, 18, 0, 0,
                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                    7, 0, 4, 0, 0, 0, 0, 15, 0, 0, 16, 0, 12, 6, 11, 1,
                                    13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 10, 0, 0, 0, 0, 0,
                                    0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 3, 0, 0, 5,
                                    0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 8, 0, 9, 0, 0};

  /**
   * Empty, so basicMap is the only source of character classes handed to the base class.
   */
  private static final char[] rangeList = {};

  /**
   * Row for start state 0: one entry per character class, giving the next state, or -1 where that
   * class has no edge out of the start state.
   */
  private static final byte[] transitions0 = {-1, 1, 13, -1, 18, 13, 25, 9, 20, 21, 22, 26, 27, 23, 24,
                                    14, -1, 12, 10};

  /**
   * Arrays exist only for states with outgoing edges, and the suffix is the state index; states 4,
   * 7, 8, 11, 12, 17, 20 to 23, 26 and 27 get null instead.
   */
  private static final byte[] transitions1 = {-1, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                    -1, 2, -1, -1};

  /**
   * States 2 and 3 form a loop: 2 stays in 2 except on class 16, which moves to 3, and 3 returns
   * to 2 except on class 16 (stay) or class 1, which reaches token-less accepting state 4.
   */
  private static final byte[] transitions2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                                    2, 3, 2, 2};

  private static final byte[] transitions3 = {2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                                    2, 3, 2, 2};

  /**
   * State 5 stays in 5 on every class but the last two, which lead to states 8 and 6, so it
   * consumes input until one of those two classes appears.
   */
  private static final byte[] transitions5 = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                                    5, 5, 8, 6};

  private static final byte[] transitions6 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                    -1, -1, 7, -1};

  private static final byte[] transitions9 = {-1, -1, -1, -1, -1, -1, -1, 9, -1, -1, -1, -1, -1, -1, -1,
                                    -1, -1, -1, -1};

  private static final byte[] transitions10 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                    -1, -1, 11, -1};

  /**
   * State 13 loops on itself for five classes, so it keeps extending one token; it is the state
   * whose Token carries the keyword table.
   */
  private static final byte[] transitions13 = {-1, -1, 13, -1, -1, 13, 13, -1, -1, -1, -1, -1, -1, 13, 13,
                                    -1, -1, -1, -1};

  /**
   * State 14 reaches 15 on class 3, and 15 sends every class except the last two back to 14, so a
   * class-3 character makes the following character part of the same token.
   */
  private static final byte[] transitions14 = {14, 14, 14, 15, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
                                    17, 14, 16, 16};

  private static final byte[] transitions15 = {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
                                    14, 14, -1, -1};

  private static final byte[] transitions16 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                    -1, -1, 16, 16};

  /**
   * States 18 and 19 repeat the 14/15 pattern, with class 3 leading to 19; class 4 from 18 goes to
   * state 17, which yields STRING.
   */
  private static final byte[] transitions18 = {18, 18, 18, 19, 17, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
                                    18, 18, -1, -1};

  private static final byte[] transitions19 = {18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
                                    18, 18, -1, -1};

  /**
   * State 24 loops on two classes and yields NUMBER; state 25 yields nothing itself and only leads
   * into 24 on a single class.
   */
  private static final byte[] transitions24 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 24, 24,
                                    -1, -1, -1, -1};

  private static final byte[] transitions25 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 24,
                                    -1, -1, -1, -1};

  /**
   * Keyword spellings and the ids they yield, in alphabetical order; for example "apply" yields
   * 14, the value of APPLY.
   */
  public final static Keyword[] kw_IDENT = {new Keyword("all", 15), new Keyword("and", 38),
                                              new Keyword("any", 16), new Keyword("apply", 14),
                                              new Keyword("artifact", 5), new Keyword("class", 30),
                                              new Keyword("connect", 22), new Keyword("connection-scheme", 26),
                                              new Keyword("connector", 12), new Keyword("deprecated", 32),
                                              new Keyword("disconnect", 21), new Keyword("exclude", 8),
                                              new Keyword("export", 13), new Keyword("exposed", 9),
                                              new Keyword("extend", 6), new Keyword("from", 23),
                                              new Keyword("hidden", 18), new Keyword("include", 7),
                                              new Keyword("interface", 11), new Keyword("local", 20),
                                              new Keyword("model", 8232), new Keyword("not", 39),
                                              new Keyword("optional", 31), new Keyword("override", 25),
                                              new Keyword("pattern", 19), new Keyword("priority", 37),
                                              new Keyword("public", 17), new Keyword("relaxed", 34),
                                              new Keyword("require", 29), new Keyword("strict", 35),
                                              new Keyword("strong", 10), new Keyword("target", 28),
                                              new Keyword("to", 24), new Keyword("transitively", 36),
                                              new Keyword("unrestricted", 33), new Keyword("using", 27)};

  /**
   * Indexed by state number, as the inline markers show. It must follow the transitions arrays and
   * kw_IDENT, because static fields initialize in textual order and an earlier position would
   * capture nulls. Each ByteState pairs a row with the Token it yields, or null where it yields
   * none; state 16 yields id 1, whose literal is "'<error>'".
   */
  private final static State[] states = { /*  0 */ new ByteState(transitions0, null),
                                          /*  1 */ new ByteState(transitions1, null),
                                          /*  2 */ new ByteState(transitions2, null),
                                          /*  3 */ new ByteState(transitions3, null),
                                          /*  4 */ new ByteState(null, new Token(-1)),
                                          /*  5 */ new ByteState(transitions5, null),
                                          /*  6 */ new ByteState(transitions6, new Token(-1)),
                                          /*  7 */ new ByteState(null, new Token(-1)),
                                          /*  8 */ new ByteState(null, new Token(-1)),
                                          /*  9 */ new ByteState(transitions9, new Token(-1)),
                                          /* 10 */ new ByteState(transitions10, new Token(-1)),
                                          /* 11 */ new ByteState(null, new Token(-1)),
                                          /* 12 */ new ByteState(null, new Token(-1)),
                                          /* 13 */ new ByteState(transitions13, new KeywordToken(IDENT, kw_IDENT, false)),
                                          /* 14 */ new ByteState(transitions14, null),
                                          /* 15 */ new ByteState(transitions15, null),
                                          /* 16 */ new ByteState(transitions16, new Token(1)),
                                          /* 17 */ new ByteState(null, new Token(STRING)),
                                          /* 18 */ new ByteState(transitions18, null),
                                          /* 19 */ new ByteState(transitions19, null),
                                          /* 20 */ new ByteState(null, new Token(LBRACE)),
                                          /* 21 */ new ByteState(null, new Token(RBRACE)),
                                          /* 22 */ new ByteState(null, new Token(COLON)),
                                          /* 23 */ new ByteState(null, new Token(NUMBER)),
                                          /* 24 */ new ByteState(transitions24, new Token(NUMBER)),
                                          /* 25 */ new ByteState(transitions25, null),
                                          /* 26 */ new ByteState(null, new Token(DOT)),
                                          /* 27 */ new ByteState(null, new Token(COMMA)), };

  /**
   * Display names indexed by token id from 0 to 45; fixed tokens are shown quoted and variable
   * ones bare, for example literals[41] is "'{'" for LBRACE and literals[2] is IDENT.
   */
  private static final String[] literals = {"'<eof>'", "'<error>'", "IDENT", "STRING", "NUMBER", "'artifact'", "'extend'",
                                            "'include'", "'exclude'", "'exposed'", "'strong'", "'interface'", "'connector'",
                                            "'export'", "'apply'", "'all'", "'any'", "'public'", "'hidden'",
                                            "'pattern'", "'local'", "'disconnect'", "'connect'", "'from'", "'to'", "'override'",
                                            "'connection-scheme'", "'using'", "'target'", "'require'", "'class'",
                                            "'optional'", "'deprecated'", "'unrestricted'", "'relaxed'", "'strict'",
                                            "'transitively'", "'priority'", "'and'", "'not'", "'model'", "'{'", "'}'",
                                            "':'", "'.'", "','"};
}
