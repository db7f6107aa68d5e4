package com.landavex.javapg.util.intset;

import java.util.Iterator;

/**
 * Iterator for the IntegerSet of integers. The method
 * remove() is not implemented for the set.
 * Design: the problem in writting the iterator is that 
 * there are two levels. The ranges, i.e. sets containing a 
 * uninterrupted list of integers, and the integers in a range. 
 * The problem is that no integer must be lost: when we have ranges 
 * [1,1], [3,4] then next() must deliver 1,3,4. Therefore, two 
 * iterators are requested.
 */
public class IntegerSetIterator implements Iterator<Integer> {
	/** Iterator for the ranges contained in the set */
    Iterator<IntegerRange> pos;
    
    /** 
     * The current range. When it is exhausted, nextInt() 
     * moves on to the next range in pos.
     */
    IntegerRange current;
    
    /** Next integer value to return in this range */
    int nextVal;

    /**
     * Constructs an iterator over the elements of the given set.
     */
    IntegerSetIterator(IntegerSet set) {
        // This is a live iterator over the set's list, so changing the set while iterating makes
        // the LinkedList iterator fail.
        pos = set.ranges.iterator();
        current = null;
        nextVal = 0;
    }


    /**
     * Are there more elements?
     */
    public boolean hasNext() {
        // Ranges are never empty, so one more range means at least one more value.
        return (current != null && nextVal <= current.to) || pos.hasNext();
    }

    /**
     * Returns next integer in set.
     * @return The next integer.
     */
    public int nextInt() {
    	// The switch to the next range happens only when a value is requested. Past the end,
    	// pos.next() throws NoSuchElementException.
    	if (current == null || nextVal > current.to) {
    		current = pos.next();
    		nextVal = current.from;
    	} 
    	// Example: ranges [1,1], [3,4] yield 1, then 3, then 4.
    	return nextVal++;
    }

	/**
	 * Returns next integer in set as java.lang.Integer object
	 */
	public Integer next() {
		return new Integer(nextInt());
    }

    /**
     * Not supported for integer sets.
     * @throws UnsupportedOperationException
     */
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
