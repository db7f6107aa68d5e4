package com.landavex.javapg.grammar;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** This class represents a nonterminal*/
public abstract class NonTerminal extends GrammarSymbol
{
    /** Node class for a group. */
    private NodeClass cls = null;

    /** True if the symbol is the start symbol. */
    private boolean isStartSymbol = false;

    /** True if the symbol is deletable. */
    private boolean isDeletable = false;

    /** True if the symbol is reachable. */
    private boolean isReachable = false;

    /** List of all places using this nonterminal. */
    @SuppressWarnings("rawtypes")
    protected List refs = new ArrayList<Object>();

    /** Name serial number. Used for names that are not known by the user. */
    private int serial = -1;

    /**
     * Constructor.
     * @param name name of the nonterminal as defined by the user
     * @param pos position of the nonterminal.
     */
    public NonTerminal(String name, Position pos)
    {
        super(name, pos);
    }

    /**
     * Return a serial number to be used as name for a nonterminal unknown to the user.
     * @return nonterminal serial number to be used for naming.
     */
    public int getSerial()
    {
        return this.serial;
    }

    /**
     * Set the serial number to be used as name for a nonterminal unknown to the user.
     * @param s nonterminal serial number to be used for naming.
     */
    public void setSerial(int s)
    {
        this.serial = s;
    }

    @Override
    public GrammarSymbol getNodeClass()
    {
        // Without a node class the symbol stands for itself, so callers always get a non-null
        // result.
        return cls == null ? this : cls;
    }

    /**
     * Set the node class.
     * @param cls the node class.
     */
    public void setNodeClass(NodeClass cls)
    {
        this.cls = cls;
    }

    /**
     * Set the symbol deletable.
     * @param deletable true if the symbol is deletable
     */
    public void setDeletable(boolean deletable)
    {
        this.isDeletable = deletable;
    }

    /**
     * Return true if the symbol is deletable.
     * @return true if deletable.
     */
    public boolean isDeletable()
    {
        return isDeletable;
    }

    /**
     * Is the symbol the grammar start symbol.
     * @return true if symbol is start symbol.
     */
    public boolean isStartSymbol()
    {
        return isStartSymbol;
    }

    /**
     * Return a sortable ID for a nonterminal
     * @return a comparable id.
     */
    @Override
    public int getComparableId()
    {
        // The id must be assigned before sorting; -1 means not yet numbered.
        assert getId() != -1;
        // Offsetting by 1024 keeps nonterminals after symbols with smaller ids, e.g. id 3 sorts as
        // 1027, assuming those ids stay below 1024.
        return 1024 + getId();
    }

    /**
     * Mark the symbol as reachable.
     */
    public void markReachable()
    {
        isReachable = true;
    }

    /**
     * Mark the symbol as the grammar start symbol.
     * the start symbol is also reachable by definition.
     */
    public void markAsStartSymbol()
    {
        this.isStartSymbol = true;
        // The start symbol counts as reachable, so a reachability pass can begin from it without
        // marking it separately.
        this.isReachable = true;
    }

    /**
     * Return the unique ID for the symbol.
     * The ID is resolved in the node class if it exists.
     * @return the unique ID
     */
    @Override
    public int getId()
    {
        // Nonterminals sharing a node class share its id, so they compare and index as one symbol.
        if (cls != null)
            return cls.getId();

        return super.getId();
    }

    /**
     * Register the usage of the nonterminal.
     * @param n where the symbol is used
     */
    @Override
    @SuppressWarnings("unchecked")
    public void usedBy(Object n)
    {
        // The superclass is told first; refs keeps every caller, duplicates included, for the
        // follow-set pass.
        super.usedBy(n);
        refs.add(n);
    }

    /**
     * Defines the nonterminal.
     * @param cls the node class to be used.
     * @param pos the position of the nonterminal
     * @param deletable true if the group is deletable
     */
    public void define(NodeClass cls, Position pos, boolean deletable)
    {
        // The node class is set first, so getId reflects it from now on.
        setNodeClass(cls);
        setDeletable(deletable);
        setPosition(pos);
    }

    /**
     * Return true if the group is reacheble.
     * A group is reacheble if it is the start symbol or it is reacheble from the start symbol.
     * @return true if reacheble.
     */
    public boolean isReachable()
    {
        // This stays false until markReachable or markAsStartSymbol is called; nothing here resets
        // it.
        return isReachable;
    }

    /**
     * Return true if the nonterminal has been defined.
     * @return true if the nonterminal has been defined.
     */
    public abstract boolean isDefined();

    /**
     * Return the follow set
     * @return the follow set  
     */
    public abstract Set<GrammarSymbol> getFollow();

    /**
     * Return the first set
     * @return the first set
     */
    public abstract Set<GrammarSymbol> getFirst();

    /**
     * Mark nonterminals symbols reachable from that symbol.
     * Symbols that are reachable are added to the newReachables set.
     * @param newReachables set of newly reachable symbols.
     */
    public abstract void markReachableNonterminals(Set<NonTerminal> newReachables);

    /**
     * Return true if the nonterminal derives the empty word.
     * @return true if it can be empty.
     */
    public abstract boolean canBeEmpty();
}
