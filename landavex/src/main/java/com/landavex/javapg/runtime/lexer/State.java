package com.landavex.javapg.runtime.lexer;

/**
 * A state of the automaton of a DFALexer.
 */
public abstract class State
{
    /**
     * The token accepted in this state.
     */
    private final Token token;

    /**
     * Pass null for a state that accepts nothing; the accepted token cannot change afterwards.
     */
    protected State(final Token token)
    {
        this.token = token;
    }

    /**
     * @return the accepted token, or null if this state does not accept
     */
    public Token getToken()
    {
        return token;
    }

    /**
     * @param charClass the character class of the next character
     * @return the next state, or -1 if there is no transition
     */
    public abstract int getNextState(int charClass);
}
