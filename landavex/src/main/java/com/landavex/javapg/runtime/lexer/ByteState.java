package com.landavex.javapg.runtime.lexer;

/**
 * A lexer state whose transitions are a byte per character class: transitions[charClass] is the
 * next state or -1. A null or empty array means no transitions.
 */
public class ByteState extends State
{
    private final byte[] transitions;

    public ByteState(final byte[] transitions, final Token token)
    {
        super(token);
        this.transitions = transitions;
    }

    @Override
    public int getNextState(final int charClass)
    {
        // A row shorter than the number of classes has no transitions past its end.
        if (transitions == null || charClass >= transitions.length)
        {
            return -1;
        }
        // Byte targets limit the automaton to 127 states; a stored -1 means no transition.
        return transitions[charClass];
    }
}
