/*
 * Accepts a name only if it is non-blank, not "." or "..", and free of control and forbidden
 * characters.
 */
package app.util.validation;

/**
 * Checks a hangar name, which becomes a file name ("name.hangar").
 */
public final class NameValidator {
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    private NameValidator() {
    }

    public static boolean isValid(String name) {
        // trim() is used only for the blank test; a name such as " x " keeps its outer spaces and
        // still passes.
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Characters below space, and DEL, are control codes; e.g. a tab fails here.
            if (c < ' ' || c == 0x7f || FORBIDDEN.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
