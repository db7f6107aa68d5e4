package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.common.GrammarSymbol;
import com.landavex.javapg.grammar.NonTerminal;
import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One position in a production. A production is a chain of items, one per symbol, each labelled
 * with the symbol after the dot; terminate() closes the chain with an item without label, the
 * reduction. Items are compared by identity, so item sets tell states apart.
 */
class Item
{
    private GrammarSymbol label;
    private Position position;
    private NonTerminal owner;
    private Item next;
    /** First item of the production, known once the chain is terminated. */
    private Item head;
    /**
     * Position in the chain, 0 at the head; set by terminate.
     */
    private int index = 0;
    private boolean reduction = false;
    private Set<GrammarSymbol> first = new LinkedHashSet<GrammarSymbol>();
    private Set<Item> closure;

    Item(GrammarSymbol label, Position pos, NonTerminal owner)
    {
        this.label = label;
        this.position = pos;
        this.owner = owner;
    }

    /**
     * The empty production of owner.
     */
    Item(NonTerminal owner)
    {
        // A null label makes terminate mark this item as the reduction at index 0.
        this(null, owner.getPosition(), owner);
    }

    /**
     * A copy of the whole chain starting at other.
     */
    Item(Item other)
    {
        this(other.label, other.position, other.owner);
        // Only label, position and owner are copied, recursively down the chain; head, index,
        // reduction and first start fresh, so the copy needs its own terminate.
        if (other.next != null)
            next = new Item(other.next);
    }

    boolean isEmpty()
    {
        return label == null;
    }

    void append(Item tail)
    {
        // The tail is linked in, not copied, so both chains share its items.
        Item last = this;
        while (last.next != null)
            last = last.next;
        last.next = tail;
    }

    /**
     * Numbers the chain, closes it with the reduction item and registers each item with the
     * symbol it is labelled with.
     */
    void terminate()
    {
        // Call once per chain: each call registers every label with usedBy again.
        Item item = this;
        for (int i = 0; ; ++i)
        {
            // For a production "a B" the items get indices 0 and 1 and the added reduction item
            // gets index 2.
            item.head = this;
            item.index = i;
            if (item.label == null)
            {
                item.reduction = true;
                return;
            }
            item.label.usedBy(item);
            // Afterwards every labelled item has a next, which computeFirst relies on.
            if (item.next == null)
                item.next = new Item(null, position, owner);
            item = item.next;
        }
    }

    NonTerminal getOwner()
    {
        return owner;
    }

    void setOwner(NonTerminal owner)
    {
        // Changes the owner from this item to the end of the chain; earlier items keep theirs.
        for (Item item = this; item != null; item = item.next)
            item.owner = owner;
    }

    GrammarSymbol getLabel()
    {
        return label;
    }

    Item getNext()
    {
        return next;
    }

    int getIndex()
    {
        return index;
    }

    Position getPosition()
    {
        return position;
    }

    /**
     * The owner at the reduction item, else null.
     */
    NonTerminal getReduceTo()
    {
        return reduction ? owner : null;
    }

    boolean isKernelItem()
    {
        // Items with the dot at the start are kernel items only in the "<start>" production;
        // elsewhere they come from a closure.
        return index > 0 || owner.getName().equals("<start>");
    }

    /**
     * This item and, breadth first, the first items of the alternatives of every nonterminal after
     * a dot.
     */
    Set<Item> getClosure()
    {
        // Computed once and cached; changes to the alternatives after the first call are not seen.
        if (closure == null)
        {
            closure = new LinkedHashSet<Item>();
            closure.add(this);
            List<Item> work = new ArrayList<Item>();
            work.add(this);
            // The list grows while it is walked; a false result from add on the set keeps an item
            // from being queued twice, so recursive rules end.
            for (int i = 0; i < work.size(); ++i)
            {
                GrammarSymbol sym = work.get(i).label;
                if (sym != null && !sym.isTerminal() && !sym.isAny())
                {
                    // Every nonterminal label is taken to be an LALRNonTerminal here.
                    for (Item alternative : ((LALRNonTerminal) sym).getItems())
                    {
                        if (closure.add(alternative))
                            work.add(alternative);
                    }
                }
            }
        }
        return closure;
    }

    /**
     * True if the rest of the production holds the any symbol.
     */
    boolean isAnyItem()
    {
        // Looks only from this item onward, not from the head of the production.
        for (Item item = this; item != null; item = item.next)
        {
            if (item.label != null && item.label.isAny())
                return true;
        }
        return false;
    }

    boolean canBeEmpty()
    {
        for (Item item = this; item != null; item = item.next)
        {
            GrammarSymbol sym = item.label;
            // The any symbol counts like a terminal; at the reduction item the loop finds no label
            // and the result is true.
            if (sym != null && (sym.isTerminal() || sym.isAny() || !((NonTerminal) sym).canBeEmpty()))
                return false;
        }
        return true;
    }

    /**
     * One step of the first set computation for the rest of the production, from its end; the
     * set holds EPS if the rest can derive the empty word.
     */
    void computeFirst()
    {
        // The rest is done first so that the set of next is filled before it is read below.
        if (next != null)
            next.computeFirst();
        if (label == null)
        {
            first.add(Eps.EPS);
        }
        else if (label.isTerminal() || label.isAny())
        {
            first.add(label);
        }
        else
        {
            Set<GrammarSymbol> labelFirst = ((NonTerminal) label).getFirst();
            for (GrammarSymbol sym : labelFirst)
            {
                // The label's EPS is not kept; EPS enters only at the reduction item or through
                // the next item's set.
                if (sym != Eps.EPS)
                    first.add(sym);
            }
            // If first(B) holds x and EPS, the rest "B c" gets {x, c}.
            if (labelFirst.contains(Eps.EPS))
                first.addAll(next.getFirst());
        }
    }

    Set<GrammarSymbol> getFirst()
    {
        return first;
    }

    void markReachableNonterminals(Set<NonTerminal> newReachables)
    {
        for (Item item = this; item != null; item = item.next)
        {
            GrammarSymbol sym = item.label;
            if (sym != null && !sym.isTerminal() && !sym.isAny() && !((NonTerminal) sym).isReachable())
            {
                ((NonTerminal) sym).markReachable();
                // Only newly marked nonterminals are added, so each enters the set once.
                newReachables.add((NonTerminal) sym);
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(owner.getName()).append(':');
        // Before terminate head is null and printing starts at this item; with labels b and C
        // owned by A, the item at C prints as "A: b . C".
        for (Item item = head != null ? head : this; item != null; item = item.next)
        {
            if (item == this)
                buf.append(" .");
            if (item.label != null)
                buf.append(' ').append(item.label.getName());
        }
        return buf.toString();
    }
}
