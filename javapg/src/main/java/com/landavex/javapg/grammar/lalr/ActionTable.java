/*
 * Builds one parser state's row of terminal actions from its transition map and compresses it by
 * folding the most frequent conflict-free reduction into a default entry stored under the wildcard
 * terminal ANY. Shifts are encoded as 0x4000 ORed with the target state id, while reductions and
 * the accept entry keep the integers already in the map. Each terminal maps to a list whose extra
 * elements are the state's reduce-reduce conflict entries. Equality and hash code follow the
 * stored map.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.GrammarSymbol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ActionTable
{
    public static Terminal ANY = new Terminal("*", null, false);
    private static Integer ACCEPT = 0xc000;
    
    static
    {
        ANY.setSerial(1024);
    }
    
    /**
     * The TreeMap orders keys by GrammarSymbol's comparison, which fixes the order that iterator()
     * returns.
     */
    private Map<GrammarSymbol, List<Integer>> actions = new TreeMap<GrammarSymbol, List<Integer>>();

    ActionTable(Map<GrammarSymbol, Object> transitions, DeterministicState state)
    {
        Map<GrammarSymbol, List<Integer>> transitionMap = new LinkedHashMap<GrammarSymbol, List<Integer>>();
        Set<GrammarSymbol> keys = transitions.keySet();
        Map<Integer, Integer> freqMap = new LinkedHashMap<Integer, Integer>();
        Integer mostFrequentValue = null;
        int count = 0;
        // Nonterminals are skipped because their gotos are recorded separately through
        // LALRNonTerminal.addGotoEntry.
        for (GrammarSymbol symbol : keys)
        {
            if (!symbol.isTerminal())
                continue;
            Object value = transitions.get(symbol);
            List<Integer> list = new ArrayList<Integer>();
            // in case of conflicts the list may contain more than one entry
            // accordingly, we have to distinguish whether it's simply a transition to another state, or a reduction
            if (value instanceof DeterministicState)
            {
                DeterministicState target = (DeterministicState) value;
                // put marker for transition to another state
                list.add(0x4000 | target.getId());
            }
            else if (!value.equals(ACCEPT))
            {
                assert (value instanceof Integer);
                // value is an action. Check whether there are conflict actions
                List<Integer> conflictActions = state.getConflictActions(symbol);
                Integer intVal = (Integer) value;
                list.add(intVal);
                if (conflictActions.size() > 0)
                    list.addAll(conflictActions);
                else  // keep track of the frequency of the value
                {
                    Integer valueFreq = freqMap.get(intVal);
                    if (valueFreq == null)
                        valueFreq = 1;
                    else
                        valueFreq = 1 + valueFreq;
                    // The strict comparison makes the first value to reach a count win ties. For
                    // values 5, 7, 7, 5 in that order: 5 reaches 1, then 7 reaches 1 with no
                    // change, then 7 reaches 2 and wins, and 5 reaching 2 does not replace it.
                    if (valueFreq > count)
                    {
                        count = valueFreq;
                        mostFrequentValue = intVal;
                    }

                    freqMap.put(intVal, valueFreq);
                }
            }
            else
            {
                list.add((Integer) value);
            }
            transitionMap.put(symbol, list);
        }
        // Skip entries covered by the most frequent value unless they carry conflict actions
        for (GrammarSymbol symbol : transitionMap.keySet())
        {
            List<Integer> list = transitionMap.get(symbol);
            Integer value = list.get(0);
            // Shifts and accept never enter the frequency count, so only single conflict-free
            // reductions can be dropped here.
            if (list.size() > 1 || !value.equals(mostFrequentValue))
                actions.put(symbol, list);
        }
        // Create entry for ANY
        List<Integer> list = new ArrayList<Integer>();
        // A state without a conflict-free reduction, for example one with only shifts, gets 0 as
        // its default.
        if (mostFrequentValue == null)
            list.add(0);  // error entry
        else
            list.add(mostFrequentValue);
        actions.put(ANY, list);
    }
    
    Iterator<GrammarSymbol> iterator()
    {
        return actions.keySet().iterator();
    }
    
    List<Integer> getActionsFor(GrammarSymbol symbol)
    {
        List<Integer> val = actions.get(symbol);
        // Callers must pass a key taken from iterator(). When assertions are disabled, any other
        // key returns null.
        assert (val != null);
        return val;
    }
    
    public int hashCode()
    {
        return actions.hashCode();
    }
    
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ActionTable))
            return false;
        
        return actions.equals(((ActionTable) obj).actions);
    }

}
