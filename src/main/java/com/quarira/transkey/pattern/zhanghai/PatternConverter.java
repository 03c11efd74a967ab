package com.quarira.transkey.pattern.zhanghai;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class PatternConverter {

	private PatternConverter() {
	}

	public static String convert(String s) {
		return s;
	}
}
