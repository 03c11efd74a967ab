package com.quarira.transkey.crypto;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class ProviderStrings {

	private ProviderStrings() {
	}

	public static String decode(String s) {
		return s;
	}

	public static String get(String s) {
		return s;
	}
}
