package com.landavex.javapg.util.intset;

import java.io.Serializable;

/**
 * A range of integers. The data is stored on a number
 * line. Two ranges are equal if they start and end at the
 * same numbers, i.e. R1 = R2 <==> R1.from == R2.from && R1.to == R2.to.
 */
public class IntegerRange implements Serializable, Cloneable { 
	private static final long serialVersionUID = 1L;

	/** inclusive starting point */
	int from;
	
	/** inclusive ending point */
    int to;

    /**
     * Creates an integer range which ranges from 
     * a to b: from <= to. Two ranges from a to b are always
     * equal. So a range representation doesn't track from which
     * range the data comes.
     * @param from The starting point
     * @param to The ending point, must be >= from.
     */
    IntegerRange(int from, int to) {
        assert to >= from;
        this.from = from;
        this.to = to;
    }

    

    /**
     * Sets the first field
     */
    void setFrom(int from) {
        // The setters do not check order; callers must keep from <= to.
        this.from = from;
    }

    /**
     * Sets the last field
     */
    void setTo(int to) {
        this.to = to;
    }

    /**
     * Getter for the starting point
     */
    public int getFrom() {
        return from;
    }

    /**
     * Getter for the ending point
     */
    public int getTo() {
        return to;
    }

    /**
     * Returns the number of integers in the range, > 0.
     */
    int getSize() {
        // Both ends are inclusive: [3, 5] has 3 elements.
        return to - from + 1;
    }

    /**
     * Returns true, if [from, to] overlaps the range or is a neighbour.
     */
    boolean touches(int from, int to) {
        // Adjacent ranges count as touching: [1, 3] touches [4, 6] because 4 <= 3+1. This lets
        // add() merge them.
        return (from <= this.to+1) && (to >= this.from-1);
    }

    /**
     * Returns true, if the range contains integer val.
     */
    boolean includes(int val) {
        return from <= val && val <= to;
    }

    /**
     * Predicate which is true if the intersection of "this" and range [from, to] is non empty
     */
    boolean intersects(int from, int to) {
        // Unlike touches(), adjacency is not enough: [1, 3] and [4, 6] do not intersect.
        return to >= this.from && from <= this.to;
    }

    /**
     * Sets the two limits
     */
    void set(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Two ranges are equal if from and to match.
     */
    public boolean equals(Object other) {
    	if (other instanceof IntegerRange) {
    		IntegerRange otherRange = (IntegerRange)other;
    		return (otherRange.from == from && otherRange.to == to);
    	} 
    	return false;
    }
    
    public int hashCode() {
        // Example: [2, 4] gives 6 * 4711 = 28266. Ranges with the same sum, such as [1, 5], get
        // the same hash.
        return Math.abs((from + to)*4711);
    }

    /**
     * Clones a range. The method never returns null.
     * Creates a new range with from and to copied.
     */
    public Object clone() throws CloneNotSupportedException {
    	// A field copy is a full copy, because both fields are ints.
    	return super.clone();
    }
}
