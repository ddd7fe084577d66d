/*
 * Checked exception carrying an optional message or cause, with no added fields.
 */
package app.util;

public class FormatException extends Exception {
	public FormatException() {
	}

	public FormatException(String message) {
		super(message);
	}

	public FormatException(Throwable throwable) {
		super(throwable);
	}
}
