/*
 * Lists what the analyzer needs to fill a grammar in and what the code generators read back:
 * names, package, symbols, their numbering, node classes and the output steps. Grammar implements
 * it, leaving analyzer, any symbol and nonterminal lookup to subclasses.
 */
package com.landavex.javapg.grammar;

import com.landavex.javapg.automaton.Factory;
import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * A grammar as the analyzer fills it and the code generators read it.
 */
public interface IGrammar
{
    Analyzer getAnalyzer(String srcDir);

    /**
     * In Grammar this numbers terminals, nonterminals and node classes; the nodes array and the
     * visitor's constants and methods read these numbers.
     */
    void validate();

    boolean generateCode(FileManager mgr);

    void printDebugInfo(PrintStream out);

    void generateVisitorInterface();

    Factory getAutomatonFactory();

    List<String> getPackageComponents();

    void setPackageComponents(List<String> components);

    String getLexerName();

    void setLexerName(String name, Position pos);

    String getParserName();

    void setParserName(String name, Position pos);

    String getVisitorName();

    void setVisitorName(String name, Position pos);

    void markPrecious(String name, Position pos);

    void markVariable(String name, Position pos);

    NonTerminal getStartSymbol();

    void setStartSymbol(NonTerminal start);

    List<NonTerminal> getNonTerminals();

    NonTerminal defineNonTerminal(String name, Position pos);

    NodeClass getOrCreateNodeClass(String name, Position pos);

    GrammarSymbol getNamedObject(String name, Position pos);

    GrammarSymbol getAnySymbol(Position pos);

    List<Terminal> getPreciousTerminals();

    List<GrammarSymbol> getNodeSymbols();

    void generateNodesArray(PrintWriter out);
}
