package app.certs;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class CertFormatter {

	private CertFormatter() {
	}

	public static String label(String s) {
		return s;
	}
}
