package com.landavex.javapg.util.intset;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * IntegerSet is a finite set of integers lying between admissible minimum and maximum values. The set 
 * is typically large, i.e. a sequence of characters. Instead of including all possible integers into the
 * set representation, subranges are computed. So, the set [2, 4, 5, 6] yields a representation [2], [4, 6].
 * This leads to compact representations and efficient operations like intersection, union, and computation
 * of complementary sets. 
 */
public class IntegerSet implements Serializable, Cloneable {
   private static final long serialVersionUID = 1L;

   /** The representation of the set, a sorted list of ranges */
   LinkedList<IntegerRange> ranges;
   
   /** The minimum value: minValue <= arg holds forall args belonging to the set. The default is Integer.MIN_VALUE.*/
   int minValue;

   /** The maximum value: arg <= maxValue holds forall args belonging to the set.  The default is Integer.MAX_VALUE. */
   int maxValue;
   
   /**
    * Creates an empty set. 
    */
   public IntegerSet() {
       // Invariant for all operations: ranges are sorted, never empty, and neither overlap nor
       // touch. empty(), contains(), equals() and createComplement() rely on it.
       ranges = new LinkedList<IntegerRange>();
       minValue = Integer.MIN_VALUE;
       maxValue = Integer.MAX_VALUE;
   }

   /**
    * Creates an empty set.
    * @param min The minimum value, all ints inserted must be greater than or equal to min!
    * @param max The maximum value, all ints inserted must be less than or equal to max!
    */
   public IntegerSet(int min, int max) {
       assert max >= min; 
       ranges = new LinkedList<IntegerRange>();
       minValue = min;
       maxValue = max;
   }

   /**
    * This method can be overwritten in clients to supply subclasses. It returns
    * a set with the right limits, but empty representation.
    */
   protected IntegerSet createInstance() {
       return new IntegerSet(minValue, maxValue);
   }

   /**
    * Returns the number of elements in the set.
    *
    * @return The number of integers
    */
   public int size() {
       int result = 0;
       Iterator<IntegerRange> pos = ranges.iterator();
       while (pos.hasNext()) {
           IntegerRange range = pos.next();
           // Example: [2], [4, 6] gives 1 + 3 = 4.
           result += range.getSize();
       }
       return result;
   }

   /**
    * Does the set contain any elements?
    *
    * @return true, iff the set is empty.
    */
   public boolean empty() {
       return ranges.size() == 0;
   }

   /**
    * First element of a non empty set
    */
   public int first() {
       assert ranges.size() > 0;
       IntegerRange r = ranges.get(0);
       return r.getFrom();
   }

   /**
    * Last element of a non empty set
    */
   public int last() {
       assert ranges.size() >= 0;
       IntegerRange r = ranges.get(ranges.size()-1);
       return r.getTo();
   }

   /**
    * Adds an integer constant to the set. Note that ranges of
    * integers can be added using add(int ,int).
    *
    * @param val The integer to add.
    * @return The current set after the operation (fluent API).
    */
   public IntegerSet add(int val) {
       add(val, val);
       return this;
   }

   /**
    * Adds all integers from "from" to "to" to the set.
    * @param from First number of range, inclusive
    * @param to Last number of range, inclusive
    * @return self (for use in expressions).
    */
   public IntegerSet add(int from, int to) {
       assert to >= from; // Otherwise a range error

       // from and to must lie within [minValue, maxValue]
       assert from >= minValue && to <= maxValue;

       // Search for the first range which touches [from, to],
       // since we may be able to merge
       ListIterator<IntegerRange> pos = ranges.listIterator();
       while (pos.hasNext()) {
           IntegerRange range = pos.next();

           // The list is sorted, so the first touching range is the leftmost one the new span can
           // merge with, and it absorbs that span.
           if (range.touches(from, to)) {
               // add the new range to the existing one (note that the
               // lowest limit has been reached and that ranges are formed by
               // merging neighbouring ranges)
               if (from < range.from) {
                   range.setFrom(from);
               } else {
                   // from is widened to the merged start so later touches() tests use the whole
                   // merged span.
                   from = range.from;
               }

               if (to > range.to) {
                   // We may have to merge more than one existent range
                   // into the new set.
                   while (pos.hasNext()) {
                       // Example: ranges [1,2], [4,5], [7,9] and add(3, 7). [1,2] becomes the base
                       // with from = 1. [4,5] and [7,9] both touch [1,7], so they are removed and
                       // to becomes 9. The result is a single range [1, 9].
                       IntegerRange next = pos.next();
                       if (next.touches(from, to)) {
                           to = Math.max(next.to, to);

                           // The to range is now in the other range
                           pos.remove();
                       } else {
                           // No, or no more interval intersection, ignore it
                           break;
                       }
                   }
                   range.setTo(to);
               }

               return this;
           }

           // This range starts past the new span without touching it, so there is a gap of at
           // least one value.
           if (range.from > to) {
               // must be actually in process, since otherwise, range would have
               // been merged in the case above.
               assert range.from > to + 1;

               // we reached the end of a series of numbers. This is also the place to
               // create a new range, carefully adding it into the linked list.
               pos.previous();
               // previous() steps back over the range, so add() inserts the new range before it
               // and the order is kept.
               pos.add(new IntegerRange(from, to));

               return this;
           }
       }

       // append a new range at the end of the list
       ranges.add(new IntegerRange(from, to));
       return this;
   }

   /**
    * Adds all elements of the specified set to self.
    * @param other The other set to add to self, make sure that other's minimum and maximum are compatible
    * if used for several set instances.
    * @return The extended self.
    */
   public IntegerSet add(IntegerSet other) {
       Iterator<IntegerRange> pos = other.ranges.iterator();
       while (pos.hasNext()) {
           IntegerRange range = pos.next();
           // Each range is added one by one, so the asserts check other's ranges against this
           // set's limits.
           add(range.from, range.to);
       }
       return this;
   }

   /**
    * Is an element contained in the set?
    * @param val The integer to check.
    */
   public boolean contains(int val) {
       Iterator<IntegerRange> pos = ranges.iterator();
       while ( pos.hasNext()) {
           IntegerRange range = pos.next();
           if (range.includes(val)) { // found the range containing it
               return true;
           }
           if (range.from > val) { // ranges are sorted, so no
               break;              // later range can contain val
           }
       }
       return false;
   }

   /**
    * Removes an integer constant from the set.
    * @param val The value to remove from self.
    */
   public IntegerSet remove(int val) {
       return remove(val, val);
   }

   /**
    * Removes integer constants from the set.
    * @param from First value to remove, inclusive
    * @param to Last value to remove, inclusive
    */
   public IntegerSet remove(int from, int to) {
       assert to >= from;

       // from and to must lie within [minValue, maxValue]
       assert from >= minValue && to <= maxValue;

       ListIterator<IntegerRange> pos = ranges.listIterator();
       while (pos.hasNext()) {
           IntegerRange range = pos.next();
           // intersects(), not touches(): a neighbouring range loses nothing.
           if (range.intersects(from, to)) {
               // remove the number in the range
               if (from > range.from) {
                   if (to >= range.to) {
                       // Example: [0, 5] minus [3, 7] leaves [0, 2]. The loop goes on, because
                       // later ranges may also lie inside [from, to].
                       range.set(range.from, from-1);
                   } else {
                       // [from, to] lies strictly inside the range, which is split
                       // into two parts, e.g. [0, 3] \ [1, 2] = [0][3].
                       // In this case, we must create a new range (to+1, range.to)
                       // and adjust the left part of the interval [range.from, from-1]
                       pos.add(new IntegerRange(to+1, range.to));
                       // pos.add() put the right part after the cursor, so the loop does not visit
                       // it again.
                       range.set(range.from, from-1);
                   }
               } else {
                   if (to >= range.to) { // remove whole range
                       // continue skips the left-part handling, because the whole range is gone.
                       pos.remove();
                       continue;
                   }
                   // Example: [4, 9] minus [2, 5] leaves [6, 9].
                   range.set(to + 1, range.to);
               }
           } else {
               // ranges are sorted, so no later range can intersect [from, to]
               if (range.from > to) {
                   break;
               }
           }
       }
       return this;
   }

   /**
    * Removes the specified set from self.
    */
   public IntegerSet remove(IntegerSet other) {
       Iterator<IntegerRange> pos = other.ranges.iterator();
       while ( pos.hasNext()) {
           IntegerRange range = pos.next();
           remove(range.from, range.to);
       }
       return this;
   }

   /**
    * Removes all elements from the set
    */
   public void clear() {
       ranges.clear();
   }

   /**
    * Create the complementary set of self in set {minimum, ..., maximum}. 
    * @return The complementary set.
    */
   public IntegerSet createComplement1() {
	   IntegerSet result = createInstance();
	   // Same result as createComplement() below, but built with general add/remove.
	   result.add(minValue, maxValue);

	   // yields minValue, ..., maxValue
	   result.remove(this);
	   return result;
   }

   /**
    * Create the complementary set of self in set {minimum, ..., maximum}. 
    * Uses the fact that self is ordered. 
    * @return The complementary set.
    */
   public IntegerSet createComplement() {
	   IntegerSet result = createInstance();

	   // Fills the gaps between ranges. Example: limits [0, 9] and set [2,3], [6,9]. v0 = 0 gives
	   // [0,1], v0 = 4 gives [4,5], v0 = 10 > 9 ends it. The result is [0,1], [4,5]. The gaps come
	   // out sorted and non-touching, so they are appended directly without add().
	   int v0 = minValue;
	   Iterator<IntegerRange> iterator = ranges.iterator();
	   while(iterator.hasNext()) {
		   IntegerRange range = iterator.next();
		   int v1 = range.getFrom();
		   if (v1 > v0) {
			   result.ranges.add(new IntegerRange(v0, v1-1));
		   }
		   if (range.getTo() == Integer.MAX_VALUE) {
			   return result;
		   }
		   v0 = range.getTo() + 1;
	   }
	   if (v0 <= maxValue) {
		   result.ranges.add(new IntegerRange(v0, maxValue));
	   }
	   return result;
   }

   /**
    * Intersect self with other.
    * @param other The other set. To be guaranteed to produce correct results, other's representation range must
    * be contained in self's one.
    * @return self
    */
   public IntegerSet intersect(IntegerSet other) {
       // The complement spans only other's limits, so elements of self outside them survive.
       // remove() also asserts that compl fits inside self's limits.
       IntegerSet compl = other.createComplement();
       remove(compl);
       return this;
   }

   /**
    * Compute the intersection of self and other.
    * @param other The other set.
    * @return the intersection of self and other, a new object.
    */
   public IntegerSet createIntersection(IntegerSet other) {
       IntegerSet result = copy();
       result.intersect(other);
       return result;
   }

    /**
     * Clones the set including its ranges.
     */
    public Object clone() throws CloneNotSupportedException {
        IntegerSet result = null;
        LinkedList<IntegerRange> copy = new LinkedList<IntegerRange>();
        // super.clone() copies the limits and the ranges reference. The list is replaced at the
        // end, and each range is cloned because add/remove change ranges in place.
        result = (IntegerSet)super.clone();

        Iterator<IntegerRange> iterator = ranges.iterator();
        while(iterator.hasNext()) {
        	IntegerRange range = iterator.next();
        	copy.add((IntegerRange)range.clone());
        }
        
        result.ranges = copy;
        return result;
    }

    /**
     * Copy method. Returns a new set of integers with the same
     * data. The minimum and maximum are copied as well.
     * @return The copy.
     */
    public IntegerSet copy() {
        try {
			return (IntegerSet)clone();
		} catch (CloneNotSupportedException e) {
			// IntegerSet implements Cloneable, so Object.clone does not throw here; the checked
			// exception is wrapped only to satisfy the signature.
			throw new RuntimeException(e);
		}
    }

    /**
     * Returns an iterator for the set's elements.
     */
    public IntegerSetIterator iterator() {
        return new IntegerSetIterator(this);
    }

    /**
     * Returns an iterator for the set's range of elements. The
     * value returned by next() is of type IntegerRange.
     */
    public Iterator<IntegerRange> rangeIterator() {
        return ranges.iterator();
    }

    /**
     * Two sets are equal if their representations are equal ranges
     */
    public boolean equals(Object other) {
    	// The limits and the exact class are ignored: an IntegerSet and a CharacterSet with the
    	// same ranges are equal. The canonical range form makes equal sets have equal lists.
    	if (!(other instanceof IntegerSet)) {
    		return false;
    	} 

        IntegerSet otherSet = (IntegerSet)other;

        // check first: maybe size is different
        if (otherSet.ranges.size() != ranges.size()) {
            return false;
        }

        Iterator<IntegerRange> left = ranges.iterator();
        Iterator<IntegerRange> right = otherSet.ranges.iterator();

        while(left.hasNext()) {
            IntegerRange leftRange = left.next();
            IntegerRange rightRange = right.next();

            if (!leftRange.equals(rightRange)) {
                return false;
            }
        }

        // no more entries, and all equal
        return true;
    }
 
    /**
     * The hash code guarantees that equal sets have equal hash codes.
     * Note that this is not guaranteed the other way round. 
     * 
     * @return The computed hash code
     */
    public int hashCode() {
        int hash = 0;
        Iterator<IntegerRange> pos = ranges.iterator();

        // 5 iterations only
        for(int iterations=0; iterations<5 && pos.hasNext(); iterations++) {
            IntegerRange range = pos.next();
            hash += range.hashCode();
        }

        return hash;
    }

    /**
     * Returns a string representation of the set.
     * 
     * @return The string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(80);

        sb.append('[');
        IntegerSetIterator iter = iterator();
        boolean needComma = false;
        while (iter.hasNext()) {
            if (needComma) {
                sb.append(", ");
            }
            // Values are written in hex, one per element: [10, 11] prints as "[a, b]".
            sb.append(Integer.toHexString(iter.nextInt()));
            needComma = true;
        }
        sb.append(']');
        return sb.toString();
    }
}
