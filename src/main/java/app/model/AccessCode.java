/*
 * Validates a user password of 6 to 12 ASCII letters or digits and pairs it with a random
 * four-digit suffix, and toString joins the two into a full access code. isValidCode checks a full
 * code by splitting off its last four characters and running the password check and the digit
 * check on each part. For example, password "abc123" with suffix 42 prints as "abc1230042", which
 * passes that check.
 */
package app.model;

import app.util.FormatException;
import java.security.SecureRandom;
import java.util.Locale;

public final class AccessCode {

    private final String code;

    private final int suffix;

    /**
     * The constructor is the only way to make an instance, so every instance holds a valid
     * password; a bad one throws before any field is set.
     */
    private AccessCode(String code) throws FormatException {
        if (!isValidPassword(code)) {
            throw new FormatException("invalid user password: " + code);
        }
        this.code = code;
        suffix = generateSuffix();
    }

    public static AccessCode create(String code) throws FormatException {
        return new AccessCode(code);
    }


    public static boolean isAlphanumeric(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || (ch >= '0' && ch <= '9');
    }

    /**
     * The suffix ranges from 0 to 9999, and the %04d format pads it to four characters.
     */
    private static int generateSuffix() {
        SecureRandom generator = new SecureRandom();
        return generator.nextInt(10000);
    }

    public static boolean isValidCode(String code) {
        // Ten is the shortest password of six characters plus the four-digit suffix.
        if (code.length() < 10) {
            return false;
        }
        int i = code.length() - 4;
        String left = code.substring(0, i);
        String right = code.substring(i);
        return isValidPassword(left) && isFourDigits(right);
    }

    public static boolean isFourDigits(String str) {
        if (str.length() != 4) {
            return false;
        }
        char[] arr = str.toCharArray();
        for (char c : arr) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 12) {
            return false;
        }
        char[] chars = pw.toCharArray();
        for (char ch : chars) {
            if (!isAlphanumeric(ch)) {
                return false;
            }
        }
        return true;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s%04d", code, suffix);
    }
}
