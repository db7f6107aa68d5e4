package com.landavex.javapg.grammar.lalr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the LR(0) automaton: a new item set becomes a state numbered in creation order, and its
 * transitions are computed at once, so the numbering is depth first.
 */
class StateProvider implements IStateProvider
{
    /**
     * Keyed by the item set, so Item equality and hashCode decide when two sets are the same
     * state. A set must not change once it is used as a key.
     */
    private Map<Set<Item>, DeterministicState> stateMap = new HashMap<Set<Item>, DeterministicState>();
    private List<DeterministicState> stateList = new ArrayList<DeterministicState>();

    public DeterministicState getState(Set<Item> items)
    {
        DeterministicState state = stateMap.get(items);
        if (state == null)
        {
            state = new DeterministicState(items, stateList.size());
            // The state is registered before its transitions are computed, so a transition back to
            // this item set finds it instead of recursing without end.
            stateMap.put(items, state);
            stateList.add(state);
            state.computeTransitions(this);
        }
        return state;
    }

    List<DeterministicState> getStateList()
    {
        return stateList;
    }
}
