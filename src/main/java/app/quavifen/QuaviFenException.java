/*
 * Exception whose message is errorName's name for a result code, or a given string in its place.
 */
package app.quavifen;

public class QuaviFenException extends Exception {

	public QuaviFenException(final int code) {
		super(QuaviFenUtils.errorName(code));
	}

	public QuaviFenException(final int code, String retcode) {
		super(retcode);
	}
}
