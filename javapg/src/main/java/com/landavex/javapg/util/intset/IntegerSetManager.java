package com.landavex.javapg.util.intset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** 
 * Assigns consecutive ids to integer sets. 
 * Equal sets are given the same id.
 */
public class IntegerSetManager {
	
	/** Sets of integers which map to values. */
	LinkedHashMap<IntegerSet, Integer> sets = new LinkedHashMap<IntegerSet, Integer>();

	/** Same entries sorted acc. to the value. */
	ArrayList<IntegerSet> setsById = new ArrayList<IntegerSet>();

	/**
	 * Maps a set of integers to an integer. Creates the integer
	 * if this isn't already present.
	 */
	public final int map(IntegerSet set) {
		// is the set already present?
		Object val = sets.get(set); 
		if (val != null) { 
			return ((Integer)val).intValue();
		}
		// Ids are dense and equal the index in setsById. A registered set must not be changed, or
		// its hash no longer matches its key.
		int id = setsById.size();

		// nothing available, add it
		sets.put(set, new Integer(id)); 
		setsById.add(set); // append object in sequence
		return id; // the id of the newly added set
	}

	/**
	 * Joins the character set entries. joinId and obsoleteId must 
	 * have been previously created.
	 * @param joinId The id which takes the union of both sets
	 * @param obsoleteId The id which is removed
	 */
	public final void join(int joinId, int obsoleteId) {
		// the sets are keys of the map, so they are never changed in place;
		// the union is built on a copy instead.
		IntegerSet obsolete = map(obsoleteId);
		// The set is removed by content while still unchanged, so its hash lookup still finds it.
		sets.remove(obsolete);

		IntegerSet joinSet = map(joinId);

		// This removes by index, not by object, so every later entry in setsById moves down one
		// place.
		setsById.remove(obsoleteId);

		IntegerSet union = joinSet.copy();
		union.add(obsolete);
		
		sets.remove(joinSet); 
		// The joined set is re-keyed under its new contents and keeps joinId.
		sets.put(union, new Integer(joinId)); 

		setsById.set(joinId > obsoleteId ? joinId - 1 : joinId, union);

		// shift the ids following the removed one
		int val;
		// put() on a key already present only replaces the value, so the key-set iterator stays
		// valid. Example: ids 0..4 with obsoleteId 2 become 3->2 and 4->3, matching the shifted
		// setsById.
		Iterator<IntegerSet> iter = sets.keySet().iterator();
		while (iter.hasNext()) {
			IntegerSet set1 = iter.next();
			if ((val = map(set1)) > obsoleteId) {
				sets.put(set1, new Integer(val - 1));
			}
		}
	}

	/**
	 * Returns the number of sets recorded 
	 */
	public int size() {
		return setsById.size();
	}
	                
	/**
	 * Returns the set which has been given the specified value
	 */
	public final IntegerSet map(int id) {
		return setsById.get(id);
	}

	/**
	 * Separate overlapping character sets. If there are two intervals [1..3], [2..4],
	 * then three groups must be produced [1], [2,3], [4], because all elementary operations
	 * like union, intersection, complement can be performed otherwise using these groups.
	 * Precondition: all small sets have been registered in 'sets' properly.
	 * @return A new manager holding the separated sets
	 */
	public IntegerSetManager separate() {
		// Each pass reads from `from` and writes into a new `to`. Passes repeat until one finds no
		// overlap. Example: [1..3], [2..4] gives [1], [2,3], [4] in the first pass, and the second
		// pass returns them unchanged.
		IntegerSetManager from = this;
		IntegerSetManager to = new IntegerSetManager();
		LinkedHashSet<IntegerSet> touched = new LinkedHashSet<IntegerSet>();

		IntegerSet a, b;
		while (true) {
			int changes = 0, size = from.size();

			for (int i=0; i<size; i++) {
				a = from.map(i);
				// touched holds sets already split in this pass, compared by equals().
				if (touched.contains(a)) continue;
				
				// a maybe not yet touched
				IntegerSet notA = null;   // neg(A)
				int localChanges = 0;     // for a
				
				// run over all tail sets
				for (int j=i+1; j<size; j++) {
					b = from.map(j);
					if (touched.contains(b)) {
						continue;
					}

					// Both sets are untouched. Intersect
					IntegerSet both = a.createIntersection(b);
					if (both.empty()) {
						// both sets do have no common elements -->
						// no changes means that we will keep them
						continue; 
					} else {
						// b is marked so the outer loop skips it later. a is not marked, so it can
						// be split against several b's in one pass; the pieces may then overlap
						// and are split in the next pass.
						touched.add(b);
					}
					
					// compute subsets
					if (notA == null) {
						// Computed once per a and reused for every b.
						notA = a.createComplement();
					}
					IntegerSet notB = b.createComplement();
					IntegerSet aOnly = a.createIntersection(notB);
					IntegerSet bOnly = b.createIntersection(notA);

					// store only if not empty
					if (!aOnly.empty()) {
						// map() deduplicates, so equal pieces from different pairs share one id.
						to.map(aOnly);
					} 
					// both is known to be non-empty here.
					to.map(both);  
					if (!bOnly.empty()) {
						to.map(bOnly);
					}
					localChanges++;
				}
				// An a with no overlapping partner is carried over whole.
				if (localChanges == 0) {
					// none of the touched sets has affected the current one.
					to.map(a);
				}
				changes += localChanges;
			}
			// if there hasn't been any change, we can return
			if (changes == 0) {
				return to;
			}
			from = to;
			to = new IntegerSetManager();
			// Cleared because the next pass works on a new manager with new ids.
			touched.clear();
		}
	}
}
