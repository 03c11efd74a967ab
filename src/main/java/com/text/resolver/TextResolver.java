package com.text.resolver;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class TextResolver {

	private TextResolver() {
	}

	public static String anyValidIdentifierName(String s) {
		return s;
	}
}
