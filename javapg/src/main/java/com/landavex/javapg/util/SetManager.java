package com.landavex.javapg.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/** 
 * Assigns consecutive integer ids to sets. 
 * Equal sets are given the same id.
 */
public class SetManager {
    // Sets which map to values
    LinkedHashMap<Set<?>, Object> m_Sets = new LinkedHashMap<Set<?>, Object>();

    // Same entries sorted acc. to the value
    ArrayList<Set<?>> m_SetsById = new ArrayList<Set<?>>();

    /**
     * Maps a set to an integer. Creates the integer
     * if this isn't already present.
     */
    public final int map(Set<?> set) {
        // is the set already present?
        Object val = m_Sets.get(set); 
        // This null check works because every stored value is a non-null Integer.
        if (val != null) { 
            return ((Integer)val).intValue();
        }
        // The id equals the count before insertion, so ids run 0, 1, 2, ... and each id is also
        // its index in m_SetsById. A set must not be changed after map(), or its hash no longer
        // matches its key entry.
        int id = m_Sets.size();

        // nothing available, add it
        m_Sets.put(set, new Integer(id)); 
        m_SetsById.add(set); // append object in sequence
        return id; // the id of the newly added set
    }

    /**
     * Returns the set which has been given the specified value
     */
    public final Set<?> map(int id) {
        // An id outside [0, size()) throws IndexOutOfBoundsException.
        return m_SetsById.get(id);
    }

    /**
     * Returns the number of sets recorded
     */
    public final int size() {
        return m_Sets.size();
    }

    /**
     * Returns an iterator for the mapped objects.  
     */
    public final Iterator<Set<?>> iterator() {
        return m_SetsById.iterator();
    }
}
