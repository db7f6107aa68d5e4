package com.landavex.javapg.grammar.lalr;

import java.util.Set;

/**
 * Hands out the one state for a set of items.
 */
interface IStateProvider
{
    /**
     * Since items compare by identity, the set itself identifies the state.
     */
    DeterministicState getState(Set<Item> items);
}
