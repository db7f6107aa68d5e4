package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.automaton.Terminal;
import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.grammar.NonTerminal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>DeterministicState</code> is a deterministic state in the automaton for processing the grammar
 */
class DeterministicState
{
    /**
     * Values are either a target DeterministicState (shift or goto) or an Integer action entry
     * after computeReductions.
     */
    private Map<GrammarSymbol, Object> transitions = new LinkedHashMap<GrammarSymbol, Object>();
    private Set<Item> itemSet;
    private Set<GrammarSymbol> labels;
    private int lookAheadCount = 0;
    private Map<GrammarSymbol, Set<GrammarSymbol>> lookAheadMap = new LinkedHashMap<GrammarSymbol, Set<GrammarSymbol>>();
    private int id;
    private Set<Item> reductions;
    /**
     * -1 until computeReductions has mapped this state's action table.
     */
    private int actionTableIndex = -1;
    private final List<RRConflict> conflicts = new ArrayList<RRConflict>();

    DeterministicState(Set<Item> items, int id)
    {
        itemSet = items;
        this.id = id;
    }

    private void addTransition(GrammarSymbol label, DeterministicState target)
    {
        // Goto entries are recorded for nonterminals only; terminals and ANY become actions.
        if (!label.isTerminal() && !label.isAny())
        {
            LALRNonTerminal nt = (LALRNonTerminal) label;
            nt.addGotoEntry(this.id, target.id);
        }
        transitions.put(label, target);
    }

    List<Integer> getConflictActions(GrammarSymbol sym)
    {
        List<Integer> result = new ArrayList<Integer>();
        for (RRConflict conflict : conflicts)
        {
            if (conflict.getConflictSymbols().contains(sym))
            {
                Integer entry = conflict.getEntry();
                assert (entry != null);
                result.add(entry);
            }
        }
        return result;
    }

    int getActionTableIndex()
    {
        return actionTableIndex;
    }

    Set<GrammarSymbol> getTransitionLabels()
    {
        // Labels are computed once and cached; later calls return the same set.
        if (labels == null)
        {
            boolean sawAny = false;
            labels = new LinkedHashSet<GrammarSymbol>();
            for (Item item : itemSet)
            {
                GrammarSymbol sym = item.getLabel();
                if (sym != null)
                {
                    labels.add(sym);
                    if (sym.isAny())
                    {
                        // A second ANY label in one state is reported once per extra item and
                        // otherwise ignored; the label set still holds the symbol only once.
                        if (sawAny)
                        {
                            Messenger.error(item.getPosition(), "MultipleAny");
                            continue;
                        }
                        sawAny = true;
                    }
                }
            }
        }

        return labels;
    }

    // compute the set of items which belong the new state when the transition
    // "labeled" with the symbol "label" is taken
    Set<Item> getTransitionsFor(GrammarSymbol symbol)
    {
        Set<Item> result = new LinkedHashSet<Item>();

        for (Item item : itemSet)
        {
            // Identity comparison: symbols are expected to be single shared instances.
            if (item.getLabel() == symbol)
                result.addAll(item.getNext().getClosure());
        }

        return result;
    }

    DeterministicState getTransition(GrammarSymbol sym)
    {
        Object obj = transitions.get(sym);
        // Returns null for action entries, so callers can tell shifts from reductions.
        return obj instanceof DeterministicState ? (DeterministicState) obj : null;
    }

    void computeTransitions(IStateProvider stateProvider)
    {
        Set<GrammarSymbol> labels = getTransitionLabels();
        for (GrammarSymbol symbol : labels)
        {
            Set<Item> targetItems = getTransitionsFor(symbol);
            DeterministicState target = stateProvider.getState(targetItems);
            addTransition(symbol, target);
        }
    }

    int getId()
    {
        return id;
    }

    private boolean addLookaheadsTo(GrammarSymbol nt, Set<GrammarSymbol> lookaheads)
    {
        assert (lookaheads != null);
        Set<GrammarSymbol> lookaheadsOfNt = lookAheadMap.get(nt);
        // lookAheadCount is the total across all nonterminals; the return value says whether this
        // call grew it.
        int oldLookaheadCount = lookAheadCount;
        if (lookaheadsOfNt == null)
        {
            lookaheadsOfNt = new LinkedHashSet<GrammarSymbol>();
            lookAheadMap.put(nt, lookaheadsOfNt);
        }

        // decrement the lookaheads we currently have in our state by the number
        // of lookaheads currently associated with this nonterminal
        lookAheadCount -= lookaheadsOfNt.size();
        // add the given lookaheads to the nonterminal
        lookaheadsOfNt.addAll(lookaheads);
        // never include eps in the lookaheadset
        lookaheadsOfNt.remove(Eps.EPS);
        // now increment the lookaheads we have in our state by the new number
        // of lookaheads currently associated with this nonterminal
        lookAheadCount += lookaheadsOfNt.size();

        return lookAheadCount > oldLookaheadCount;
    }

    private Set<GrammarSymbol> getLookaheadsOf(GrammarSymbol nt)
    {
        Set<GrammarSymbol> result = lookAheadMap.get(nt);
        // The result may be null when no lookaheads were ever recorded for the owner.
        assert (nt != null);
        return result;
    }

    boolean computeLookAheads(Map<GrammarSymbol, Set<GrammarSymbol>> propagatedLookAheadMap)
    {
        assert (propagatedLookAheadMap != null);
        boolean changed = false;
        Set<GrammarSymbol> lookaheadsToPropagate;
        for (Item item : itemSet)
        {
            // Retrieve the label of the item (null if there is no transition)
            GrammarSymbol symbol = item.getLabel();
            if (item.isKernelItem())
            {
                // Kernel items receive the lookaheads that the predecessor state pushed for their
                // owner.
                lookaheadsToPropagate = propagatedLookAheadMap.get(item.getOwner());

                if (lookaheadsToPropagate != null)
                {
                    if (addLookaheadsTo(item.getOwner(), lookaheadsToPropagate))
                        changed = true;
                }
            }
            // if it's a transition, we have propagate the lookaheads to
            // the item on the right hand side
            if (symbol != null && !symbol.isTerminal() && !symbol.isAny())
            {
                Item next = item.getNext();
                Set<GrammarSymbol> firstOfNext = next.getFirst();
                // add the first set of the next item to the lhs
                if (addLookaheadsTo(symbol, firstOfNext))
                    changed = true;
                // If first set of the next item to the lhs contains eps we need
                // to propagate the lookahead of the current items owner to the
                // next item as well.
                if (firstOfNext.contains(Eps.EPS))
                {
                    if (addLookaheadsTo(symbol, getLookaheadsOf(item.getOwner())))
                        changed = true;
                }
            }
        }

        // Successor states are revisited only when something grew, which bounds the recursion to a
        // fixed point. All transition values must still be states here, so this must run before
        // computeReductions.
        if (changed)
        {
            // now we have to recursively process the target states
            Collection<Object> targetStates = transitions.values();
            Iterator<Object> iter = targetStates.iterator();
            while (iter.hasNext())
            {
                DeterministicState targetState = (DeterministicState) iter.next();
                targetState.computeLookAheads(lookAheadMap);
            }
        }

        return changed;
    }

    void computeReductions(ReductionIndex index, ActionIndex actions, List<Terminal> terminals)
    {
        // First compute the reductions. We employ a simple heuristic here to
        // deal with reduce-reduce conflicts: We execute the reduction which
        // comes first in the grammar
        for (Item item : itemSet)
        {
            NonTerminal nt = item.getReduceTo();
            if (nt == null)
                continue;
            Set<GrammarSymbol> lookaheads = lookAheadMap.get(nt);
            assert (lookaheads != null);
            // Is there already a reduction? Then we have a conflict
            if (reductions == null)
            {
                reductions = new LinkedHashSet<Item>();
                reductions.add(item);
            }
            else
            {
                // check whether the set of conflict symbols for this
                // item conflicts with the one of an item which is already
                // recorded
                Iterator<Item> innerIter = reductions.iterator();
                while (innerIter.hasNext())
                {
                    Item conflictingItem = innerIter.next();
                    Set<GrammarSymbol> intersection = new LinkedHashSet<GrammarSymbol>(lookaheads);
                    Set<GrammarSymbol> conflictingSet = lookAheadMap.get(conflictingItem.getReduceTo());

                    intersection.retainAll(conflictingSet);

                    if (intersection.size() > 0)
                    {
                        // conflict
                        Item preferred = conflictingItem;

                        // The rule defined earlier in the grammar text wins; on the same line the
                        // recorded reduction is kept.
                        if (item.getPosition().getLine() < conflictingItem.getPosition().getLine())
                        {
                            // the next reduction is located before the reduction which was recorded.
                            // hence, we execute the reduction which was just detected and
                            // remove the conflict symbols from the lookaheads of the recorded one
                            conflicts.add(new RRConflict(intersection, conflictingItem));
                            preferred = item;
                            // Removing from the shared lookahead set means the losing reduction no
                            // longer claims the conflict symbols.
                            conflictingSet.removeAll(intersection);
                        }
                        else
                        {
                            // the next reduction is located after the reduction
                            // which was recorded. Hence, we can simply leave the
                            // reduction which is recorded but remove the conflict-symbols
                            // in the other reduction
                            lookaheads.removeAll(intersection);
                            // Add conflict symbols to the conflict list for this item
                            conflicts.add(new RRConflict(intersection, item));
                        }
                        Messenger.warning(item.getPosition(), "RRConflict", intersection, item,
                                        conflictingItem, preferred);

                    }
                }
                reductions.add(item);
            }
        }

        // now we have to check, whether there are any shift-reduce conflicts
        if (reductions != null)
        {
            Iterator<Item> iter = reductions.iterator();
            while (iter.hasNext())
            {
                Item reduction = iter.next();
                Set<GrammarSymbol> lookAheads = lookAheadMap.get(reduction.getReduceTo());
                Set<GrammarSymbol> conflictSymbols = new LinkedHashSet<GrammarSymbol>();
                Iterator<GrammarSymbol> innerIter = lookAheads.iterator();
                // check for every symbol in the lookaheads whether there is a
                // shift command for the symbol
                while (innerIter.hasNext())
                {
                    GrammarSymbol symbol = innerIter.next();
                    DeterministicState conflictingState = getTransition(symbol);
                    if (conflictingState != null)
                        conflictSymbols.add(symbol);
                }
                if (conflictSymbols.size() > 0)
                {
                    // if we have found conflict symbols, we have to report the
                    // conflict
                    Set<Item> conflictItems = new LinkedHashSet<Item>();
                    Iterator<Item> itemIter = itemSet.iterator();
                    while (itemIter.hasNext())
                    {
                        Item item = itemIter.next();
                        if (item != reduction && conflictSymbols.contains(item.getLabel()))
                            conflictItems.add(item);
                    }
                    Messenger.warning(reduction.getPosition(), "SRConflictDetails", conflictSymbols, reduction,
                                    conflictItems);
                    // at the end we have remove the conflictSymbols from
                    // the lookahead set. In effect, we will execute the shift
                    // on
                    // a conflict
                    lookAheads.removeAll(conflictSymbols);
                    // A reduction whose every lookahead was taken by a shift is dropped entirely.
                    if (lookAheads.size() == 0)
                        iter.remove();
                    // the r-r conflicts must be treated in a similar way
                    List<RRConflict> toBeRemoved = new ArrayList<RRConflict>();
                    for (RRConflict conflict : conflicts)
                    {
                        // A shift also overrides conflicting alternative reductions on those
                        // symbols; conflicts left with no symbols are discarded.
                        conflict.getConflictSymbols().removeAll(conflictSymbols);
                        if (conflict.getConflictSymbols().size() == 0)
                            toBeRemoved.add(conflict);
                    }

                    // remove conflicts which are now obsolete
                    if (toBeRemoved.size() > 0)
                        conflicts.removeAll(toBeRemoved);
                }
            }
            // An empty set is normalised back to null, which later code tests for.
            if (reductions.size() == 0)
                reductions = null;
        }

        if (reductions != null)
        {
            // define the entries for reductions
            // first determine the reduction index
            for (Item reduction : reductions)
            {
                ReductionInfo info = new ReductionInfo(reduction);
                Integer entry = index.map(info);
                // put marker for reduction
                entry = entry | 0x8000;
                Set<GrammarSymbol> lookAheads = lookAheadMap.get(reduction.getReduceTo());
                if (reduction.getReduceTo().getName().equals("<start>"))
                    entry = 0xc000; // accept entry

                for (GrammarSymbol symbol : lookAheads)
                {
                    // Shift-reduce overlaps were removed above, so no lookahead may already hold a
                    // shift.
                    assert transitions.get(symbol) == null;
                    transitions.put(symbol, entry);
                }
                
                for (RRConflict conflict:conflicts)
                {
                    if (conflict.getItem() == reduction)
                        conflict.setEntry(entry);
                }
            }
        }
        
        if (labels != null)
        {
            GrammarSymbol anySymbol = null;
            // check whether we have an any transition
            for (GrammarSymbol sym:labels)
            {
                if (sym.isAny())
                {
                    anySymbol = sym;
                    break;
                }
            }
            if (anySymbol != null)
            {
                Set<GrammarSymbol> unusedTerminals = new LinkedHashSet<GrammarSymbol>();
                // The ANY transition is replaced by explicit entries for every terminal with no
                // action of its own.
                Object target = transitions.remove(anySymbol);
                assert (target != null);
                unusedTerminals.addAll(terminals);
                for (GrammarSymbol sym:transitions.keySet())
                {
                    if (sym.isTerminal())
                        unusedTerminals.remove(sym);
                }
                
                for (GrammarSymbol sym:unusedTerminals)
                {
                    Terminal term = (Terminal)sym;
                    // Terminals with serial 0 or 1 are skipped and never get the ANY target.
                    if (term.getSerial() > 1)
                        transitions.put(sym, target);
                }
            }
        }

        ActionTable actionTable = new ActionTable(transitions, this);
        // Identical tables map to the same index through ActionTable.equals.
        actionTableIndex = actions.map(actionTable);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer(80);
        buf.append("State ").append(id).append('\n');
        buf.append("  Items:\n");
        for (Item item : itemSet)
        {
            buf.append("    ").append(item).append('\n');
        }
        buf.append("  Transitions:\n");
        for (GrammarSymbol sym : transitions.keySet())
        {
            DeterministicState target = getTransition(sym);
            if (target != null)
                buf.append("    ").append(sym.getName()).append(": ").append(target.getId()).append('\n');
            else
                buf.append("    ").append(sym.getName()).append(": ").append("null\n");
        }
        buf.append("  Lookaheads:\n");
        for (GrammarSymbol sym : lookAheadMap.keySet())
        {
            Set<GrammarSymbol> la = lookAheadMap.get(sym);
            if (la == null)
                buf.append("    ").append(sym.getName()).append(": ").append("null\n");
            else
                buf.append("    ").append(sym.getName()).append(": ").append(la.toString()).append("\n");
        }
        if (reductions != null)
        {
            buf.append("  Reductions:\n");
            for (Item item : reductions)
            {
                buf.append("    ").append(item).append('\n');
            }
        }

        return buf.toString();
    }
}
