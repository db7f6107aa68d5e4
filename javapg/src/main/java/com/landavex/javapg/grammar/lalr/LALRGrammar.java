/*
 * Keeps nonterminals by name. After the grammar is read, validate builds the LALR automaton. It
 * reports undefined nonterminals, then adds a meta start symbol "<start>" whose single item refers
 * to the marked start symbol. It computes first sets and then follow sets to a fixed point, and
 * builds the states from the closure of the initial item. If no errors were reported, it computes
 * look-aheads and then reductions into the action and reduction indexes. Code generation writes
 * the parser first and calls the base generator only if that succeeded.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.grammar.Analyzer;
import com.landavex.javapg.grammar.AnySymbol;
import com.landavex.javapg.grammar.Grammar;
import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.runtime.messaging.Position;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LALRGrammar extends Grammar
{
    /**
     * Insertion ordered, so validation reports undefined symbols in the order they were created.
     */
    private Map<String, NonTerminal> nonTerminalMap = new LinkedHashMap<String, NonTerminal>();
    private Item initialItem;
    private DeterministicState initialState;
    private List<DeterministicState> stateList = new ArrayList<DeterministicState>();
    private ReductionIndex reductionIndex = new ReductionIndex(); 
    private ActionIndex actionIndex = new ActionIndex();
    private List<Item> anyItems = new ArrayList<Item>();  // collected any items
    
    @Override
    public Analyzer getAnalyzer(String srcDir)
    {
        return new LALRAnalyzer(srcDir, this);
    }
    
    void addAnyItem(Item item)
    {
        anyItems.add(item);
    }

    List<ActionTable> getActionTables()
    {
        return actionIndex.getActionTables();
    }

    List<DeterministicState> getStates()
    {
        return stateList;
    }
    
    private void computeLookAheads()
    {
        Map<GrammarSymbol, Set<GrammarSymbol>> lookAheadMap = new LinkedHashMap<GrammarSymbol, Set<GrammarSymbol>>();
        Set<GrammarSymbol> eofSet = new LinkedHashSet<GrammarSymbol>();
        eofSet.add(getEofTerminal());
        // Only the meta start symbol starts with a look-ahead, and that look-ahead is EOF.
        lookAheadMap.put(initialItem.getOwner(), eofSet);
        
        // process as long as there are changes
        while (initialState.computeLookAheads(lookAheadMap));
    }
    
    @Override
    public GrammarSymbol getAnySymbol(Position pos)
    {
        // Each call returns a new AnySymbol carrying its own position.
        return new AnySymbol(pos); 
    }
    
    private void computeReductions()
    {
        // requires the look aheads to be computed first
        for (DeterministicState state: stateList)
            state.computeReductions(reductionIndex, actionIndex, getTerminals());
    }

    @Override
    public void validate()
    {
        // call general grammar validations
        super.validate();
        
        for (NonTerminal nt: nonTerminalMap.values())
        {
            if (!nt.isDefined())
                Messenger.error(nt.getPosition(), "UndefinedSymbol", nt.getName());
        }
        
        if (!Messenger.errorsExist())
        {            
            NonTerminal start = getStartSymbol(); // symbol marked in grammar
            // create meta start symbol
            LALRNonTerminal metaStart = (LALRNonTerminal)createNonTerminal("<start>", null);
            // The initial item is owned by the meta start symbol and refers to the real start
            // symbol; its closure seeds the first state.
            initialItem = new Item(start, start.getPosition(), metaStart);
            // EOF is added directly, because the meta start symbol is never referenced by another
            // item.
            metaStart.getFollow().add(getEofTerminal());
            metaStart.define(new ItemList(initialItem), null, start.getPosition(), false);
            defineNonTerminal(metaStart.getName(), start.getPosition());
            
        
            // First sets must be complete first, since the follow step reads them.
            computeFirstSets();
            computeFollowSets();
            
            StateProvider sp = new StateProvider();
            sp.getState(initialItem.getClosure());
            stateList = sp.getStateList();
            // The first state in the provider's list is the one built from the initial closure and
            // serves as the initial state.
            initialState = stateList.get(0);
            
            // don't compute look aheads if state construction reported errors
            if (!Messenger.errorsExist())
            {
                computeLookAheads();
                computeReductions();
            }
        }
    }

    List<ReductionInfo> getReductionInfos()
    {
        return reductionIndex.getReductionInfos();
    }
    
    
    private void computeFirstSets()
    {
        int changeCount;
        
        List<NonTerminal> nonTerminals = getNonTerminals();
        do
        {
            // Every nonterminal is processed in each pass, and passes repeat until a full pass
            // changes no first set.
            changeCount = 0;
            for (NonTerminal nonterminal: nonTerminals)
            {
                LALRNonTerminal nt = (LALRNonTerminal)nonterminal;
                if (nt.computeFirstSetIteration())
                   changeCount++;
            }
        }
        while (changeCount > 0);  // repeat until no changes
    }
    
    private void computeFollowSets()
    {
        int changeCount;
        
        do
        {
            changeCount = 0;
            for (NonTerminal nonterminal: getNonTerminals())
            {
                LALRNonTerminal nt = (LALRNonTerminal)nonterminal;
                if (nt.computeFollowSetIteration())
                   changeCount++;
            }
        }
        while (changeCount > 0);  // repeat until no changes
    }

    @Override
    public boolean generateCode(FileManager mgr)
    {
        boolean result = true;
        LALRParserGenerator parserCodeGenerator = new LALRParserGenerator();
        if (!parserCodeGenerator.generateCode(mgr, this)) result = false;
        if (result)
            result = super.generateCode(mgr);
        return result;
    }
    
    @Override
    public NonTerminal findNonTerminal(String name)
    {
        return nonTerminalMap.get(name);
    }
    
    @Override
    public NonTerminal createNonTerminal(String name, Position pos)
    {
        // Names must be new here; findNonTerminal returns null for a name that was never created.
        assert nonTerminalMap.get(name) == null;
        NonTerminal nt = new LALRNonTerminal(name, pos); 
        nonTerminalMap.put(name, nt);
        return nt;
    }
    
    @Override
    public void printDebugInfo(PrintStream writer)
    {
        for (DeterministicState state: stateList)
        {
            writer.println(state);
        }
    }

}
