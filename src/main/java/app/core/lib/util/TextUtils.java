package app.core.lib.util;

/**
 * Text match for list filters, which pass the filter already lowercased.
 */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean matches(String text, String filter) {
        return text != null && text.toLowerCase().contains(filter);
    }
}
