package com.landavex.javapg.util.intset;

/**
 * A set of unicode characters, restricted to the range (0, 0xFFFF).
 */
public class CharacterSet extends IntegerSet {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a character set. 
	 * Maximum and minimum are fixed to (0, 0xFFFF).
	 */
	public CharacterSet() {
		super(Character.MIN_VALUE, Character.MAX_VALUE);
	}

	@Override
	protected IntegerSet createInstance() {
		// Overridden so that complements and intersections stay CharacterSets with the fixed
		// limits.
		return new CharacterSet();
	}
}
