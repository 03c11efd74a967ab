package app.util;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class XorStringDecoder {

	private XorStringDecoder() {
	}

	public static String decode(String s) {
		return s;
	}
}
