package app.hangar.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Size of a text once it is sent as Base64, used to keep each push message under its limit.
 */
public final class TextSize {
	private TextSize() {
	}

	/**
	 * Base64 length (with padding) of the text's UTF-8 bytes, e.g. 3 bytes give 4 and 4 bytes give 8.
	 */
	public static int encodedLength(String text) {
		final int bytes = text.getBytes(StandardCharsets.UTF_8).length;
		return (bytes + 2) / 3 * 4;
	}
}
