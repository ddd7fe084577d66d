/*
 * Checks AccessCode's password rules (6 to 12 ASCII letters or digits). It also checks that a
 * created code is the password followed by four digits and that isValidCode accepts it.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.FormatException;
import org.junit.Test;

public class AccessCodeTest {

    @Test
    public void passwordIsSixToTwelveAsciiLettersOrDigits() {
        assertTrue(AccessCode.isValidPassword("abc123"));
        assertTrue(AccessCode.isValidPassword("ABCdef123456"));
        assertFalse(AccessCode.isValidPassword("abc12"));
        assertFalse(AccessCode.isValidPassword("abcdef1234567"));
        // A hyphen and non-ASCII letters are both refused, even within the allowed length.
        assertFalse(AccessCode.isValidPassword("abc-123"));
        assertFalse(AccessCode.isValidPassword("abcäöü"));
    }

    @Test
    public void codeIsPasswordWithFourDigitSuffixAndReadsBack() throws FormatException {
        AccessCode code = AccessCode.create("abc123");
        String text = code.toString();
        // A 6-character password plus a 4-digit suffix gives 10 characters.
        assertEquals(10, text.length());
        assertTrue(text.startsWith("abc123"));
        assertTrue(AccessCode.isValidCode(text));
        // The bare password, a hyphen in the password part and a letter in the suffix are each
        // refused as codes.
        assertFalse(AccessCode.isValidCode("abc123"));
        assertFalse(AccessCode.isValidCode("abc12-0042"));
        assertFalse(AccessCode.isValidCode("abc1230a42"));
    }

    @Test(expected = FormatException.class)
    public void invalidPasswordIsRefused() throws FormatException {
        // "short" has 5 characters, one under the minimum, so create throws.
        AccessCode.create("short");
    }
}
