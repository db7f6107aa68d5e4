package com.landavex.javapg.util;

import java.util.List;

/**
 * This class contains various functions useful for operations on strings.
 */
public final class StringUtility {
	/** This private constructor prevents clients from instantiating the class */
	private StringUtility() { }
	
	/**
	 * Concatenates a list of strings separated by a character
	 * @param list     List of strings
	 * @param sep      The separator character
	 * @return         The concatenated lists in one string
	 */
	public static String concat(List<String> list, char sep) {
		StringBuffer result = new StringBuffer(128);
		for(String part : list) {
			// The separator test uses the length so far, so empty parts at the start add none:
			// with ',' the list ["", "a"] gives "a", while ["a", ""] gives "a,".
			if (result.length() > 0) {
				result.append(sep);
			}
			result.append(part);
		}
		return result.toString();
	}
}
