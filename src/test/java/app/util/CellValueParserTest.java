/*
 * Checks CellValueParser's pledge-id cell format: a set written by pledgeIdsToString reads back
 * equal through toPledgeIds, null round-trips to null, and malformed cells throw FormatException.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CellValueParserTest {
    private final CellValueParser parser = new CellValueParser(new Logger() {
        @Override
        public void log(LogLevel level, String tag, String message) {
        }

        @Override
        public void log(LogLevel level, String tag, String message, Throwable thrown) {
        }
    }, "test");

    @Test
    public void pledgeIdsReadBackAsWritten() throws FormatException {
        Set<Integer> ids = new HashSet<>(Arrays.asList(3, 17, 42));
        assertEquals(ids, parser.toPledgeIds(parser.pledgeIdsToString(ids)));
        // No ids are written as "", which reads back as no ids.
        assertNull(parser.toPledgeIds(parser.pledgeIdsToString(null)));
        // Each of these strings must throw FormatException; fail(bad) names the one that was
        // accepted, and its AssertionError is not caught here.
        for (String bad : new String[]{"0", "1  2", "x"}) {
            try {
                parser.toPledgeIds(bad);
                fail(bad);
            } catch (FormatException expected) {
            }
        }
    }
}
