package com.landavex.javapg.automaton;

import java.util.ArrayList;
import java.util.List;

/**
 * A state of the nondeterministic automaton built from the token patterns: character transitions
 * labelled with set ids of the factory's IntegerSetManager, epsilon edges, and the terminal it
 * accepts together with the priority of the pattern (lower value = declared earlier = wins).
 */
public class State
{
    private List<Transition> transitions = new ArrayList<Transition>();
    private List<State> epsilons = new ArrayList<State>();
    private Terminal terminal;
    /**
     * Non-accepting states keep the largest priority, so any accepting pattern wins over them.
     */
    private int priority = Integer.MAX_VALUE;

    public void addTransition(int setId, State target)
    {
        transitions.add(new Transition(setId, target));
    }

    public void addEpsilon(State target)
    {
        epsilons.add(target);
    }

    /**
     * Returns the live list, so changes to it affect this state.
     */
    public List<Transition> getTransitions()
    {
        return transitions;
    }

    public List<State> getEpsilons()
    {
        return epsilons;
    }

    /**
     * Replaces any terminal set before, whatever its priority.
     */
    public void setAccepting(Terminal terminal, int priority)
    {
        this.terminal = terminal;
        this.priority = priority;
    }

    public Terminal getTerminal()
    {
        return terminal;
    }

    public int getPriority()
    {
        return priority;
    }
}
