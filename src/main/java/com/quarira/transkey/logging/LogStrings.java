package com.quarira.transkey.logging;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class LogStrings {

	private LogStrings() {
	}

	public static String decode(String s) {
		return s;
	}

	public static String transform(String s) {
		return s;
	}
}
