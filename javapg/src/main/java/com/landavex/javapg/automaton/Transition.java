/*
 * Edge of an automaton that leads to a target state on the input set identified by setId. Two
 * transitions are equal when their set ids match and they point to the very same State object. The
 * hash uses only the set id, which stays consistent with equals.
 */
package com.landavex.javapg.automaton;

public class Transition
{
    private int setId;
    private State target;

    public Transition(int setId, State target)
    {
        this.setId = setId;
        this.target = target;
    }

    public int getSetId()
    {
        return setId;
    }

    public void setSetId(int setId)
    {
        this.setId = setId;
    }

    public State getTarget()
    {
        return target;
    }

    public void setTarget(State newState)
    {
        target = newState;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Transition)
        {
            Transition ot = (Transition) other;
            return (ot.setId == setId) && (ot.target == target);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return setId;
    }
}
