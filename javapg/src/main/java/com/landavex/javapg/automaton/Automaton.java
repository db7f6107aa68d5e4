package com.landavex.javapg.automaton;

/**
 * A piece of a nondeterministic automaton with one entry and one exit state, built by Thompson's
 * construction. The operations change the piece in place.
 */
public class Automaton
{
    private State start = new State();
    private State end = new State();
    private boolean atBol;
    // The matched text when the piece matches exactly one string, else null
    private String literal;

    /**
     * Creates a piece matching the empty string.
     */
    public Automaton()
    {
        start.addEpsilon(end);
        literal = "";
    }

    /**
     * Creates a piece matching one character of the set with the given id.
     */
    public Automaton(int setId)
    {
        // The literal stays null, since the set may hold more than one character.
        start.addTransition(setId, end);
    }

    public State getStart()
    {
        return start;
    }

    public State getEnd()
    {
        return end;
    }

    public String getLiteral()
    {
        return literal;
    }

    public void setLiteral(String literal)
    {
        this.literal = literal;
    }

    /**
     * Concatenation: this piece followed by next.
     */
    public void append(Automaton next)
    {
        end.addEpsilon(next.start);
        end = next.end;
        // "ab" followed by "c" gives "ab" + "c" = "abc"; a null on either side makes the result
        // null.
        literal = (literal != null && next.literal != null) ? literal + next.literal : null;
    }

    /**
     * Alternatives: one of the given pieces.
     */
    public void alternatives(Iterable<Automaton> pieces)
    {
        // The pieces' states are linked in, not copied, so a piece changed later also changes this
        // one.
        State newStart = new State();
        State newEnd = new State();
        for (Automaton piece : pieces)
        {
            newStart.addEpsilon(piece.start);
            piece.end.addEpsilon(newEnd);
        }
        start = newStart;
        end = newEnd;
        literal = null;
    }

    public void zeroOrOne()
    {
        wrap(true, false);
    }

    public void zeroToMany()
    {
        wrap(true, true);
    }

    public void oneToMany()
    {
        wrap(false, true);
    }

    /**
     * zeroToMany adds newStart->start, end->newEnd, the skip newStart->newEnd and the loop
     * end->start; the fresh states keep these edges off the old entry and exit.
     */
    private void wrap(boolean skip, boolean repeat)
    {
        State newStart = new State();
        State newEnd = new State();
        newStart.addEpsilon(start);
        end.addEpsilon(newEnd);
        if (skip) newStart.addEpsilon(newEnd);
        if (repeat) end.addEpsilon(start);
        start = newStart;
        end = newEnd;
        // The piece now matches more than one string.
        literal = null;
    }

    /**
     * The pattern matches only at the beginning of a line.
     */
    public void setAtBol()
    {
        atBol = true;
    }

    public boolean isAtBol()
    {
        return atBol;
    }
}
