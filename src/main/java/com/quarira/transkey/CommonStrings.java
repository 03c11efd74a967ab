package com.quarira.transkey;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class CommonStrings {

	private CommonStrings() {
	}

	public static String decode(String s) {
		return s;
	}
}
