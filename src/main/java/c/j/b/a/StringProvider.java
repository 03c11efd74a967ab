package c.j.b.a;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class StringProvider {

	private StringProvider() {
	}

	public static String get(String s) {
		return s;
	}
}
