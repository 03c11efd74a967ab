package codec;

/**
 * Decoder of the app's hidden strings. The strings are blanked in this tree and are not decoded
 * here: each method returns its argument unchanged.
 */
public final class CertFormatter {

	private CertFormatter() {
	}

	public static String decodeMessage(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}
}
