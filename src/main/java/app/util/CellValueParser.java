/*
 * Converts raw spreadsheet cell values, which arrive as String or BigDecimal, into ints, doubles,
 * URLs, ship roles, pledge id sets and labeled values, and turns some of them back into cell text.
 * Most parse problems are logged as warnings under sourceName, and the method then returns a
 * caller-given default or null. Pledge ids instead throw FormatException. Static helpers split
 * sheet-qualified references such as "Data!A1" and read cells that may lie past a row's end. In
 * toIntOrLti and toCellValue, -1 stands for the text "LTI".
 */
package app.util;

import androidx.collection.ArraySet;

import app.model.NameValue;
import app.model.ShipRole;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CellValueParser {

    /**
     * Matches a whole =IMAGE("target") formula and captures the quoted target.
     */
    private static final Pattern IMAGE_PATTERN =
        Pattern.compile("=IMAGE\\(\"([^\"]+)\"\\)");
    /**
     * Matches =HYPERLINK("target", "label") with optional whitespace after the comma. Group 1 is
     * the target and group 2 is the label.
     */
    private static final Pattern HYPERLINK_PATTERN =
        Pattern.compile("=HYPERLINK\\(\"([^\"]+)\",[\\s]*\"([^\"]+)\"\\)");
    /**
     * Matches at least one character followed by "#" and exactly four digits, e.g. "Name#1234".
     */
    private static final Pattern ID_SUFFIX_PATTERN =
        Pattern.compile("^.+#[0-9]{4}$");

    private final Logger reporter;
    private final String sourceName;

    public CellValueParser(Logger reporter, String sourceName) {
        this.reporter = reporter;
        this.sourceName = sourceName;
    }

    /**
     * An index at or past the row's end gives null, since rows can be shorter than the column
     * being read.
     */
    public static Object valueAt(List<Object> row, int index) {
        return index < row.size() ? row.get(index) : null;
    }

    /**
     * Splits at the last "!". For example, "'My Sheet'!B2" gives "My Sheet" and "Data!A1" gives
     * "Data". Surrounding quotes are removed only when the part before "!" is longer than two
     * characters. Null when there is no "!".
     */
    public static String sheetNameOf(String qualifiedCellRef) {
        int unquotedSheetEnd = qualifiedCellRef.lastIndexOf('!');
        if (unquotedSheetEnd < 0) {
            return null;
        }
        String sheetRef = qualifiedCellRef.substring(0, unquotedSheetEnd);
        if (sheetRef.length() > 2 && sheetRef.charAt(0) == '\'' && sheetRef.charAt(sheetRef.length() - 1) == '\'') {
            sheetRef = sheetRef.substring(1, sheetRef.length() - 1);
        }
        return sheetRef;
    }

    public static String qualify(String sheetName, String cellRef) {
        return sheetName + "!" + cellRef;
    }

    /**
     * Returns a valid id unchanged, so a parse call can be wrapped in it. Zero and negative ids
     * throw.
     */
    private int requirePositivePledgeId(int pledgeId) throws FormatException {
        if (pledgeId <= 0) {
            throw new FormatException("Pledge id must be greater than zero: " + pledgeId);
        }
        return pledgeId;
    }

    /**
     * "Data!A1" gives "A1". Null when there is no "!" or nothing follows it, as in "Data!".
     */
    public static String cellRefOf(String qualifiedCellRef) {
        int unquotedSheetEnd = qualifiedCellRef.lastIndexOf('!');
        if (unquotedSheetEnd < 0 || unquotedSheetEnd == qualifiedCellRef.length() - 1) {
            return null;
        }
        return qualifiedCellRef.substring(unquotedSheetEnd + 1);
    }

    /**
     * Looks only at the text before the first ":", and gives null when there is no ":"; e.g. "Box
     * 12: spare" gives ("Box", 12).
     */
    public static Pair<String, Integer> parseLabelNumber(String contents) {
        String[] parsed = contents.split(":", 2);
        return parsed.length == 2 ? extractLabelAndNumber(parsed[0]) : null;
    }

    /**
     * Letters count only until the first digit, while digits are taken from anywhere; e.g. "A1b2"
     * gives ("A", 12). Null when either part is empty.
     */
    private static Pair<String, Integer> extractLabelAndNumber(String string) {
        final StringBuilder labelBuilder = new StringBuilder();
        StringBuilder numberBuilder = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (numberBuilder.length() == 0 && Character.isLetter(c)) {
                labelBuilder.append(c);
            } else if (Character.isDigit(c)) {
                numberBuilder.append(c);
            }
        }
        if (labelBuilder.length() > 0 && numberBuilder.length() > 0) {
            return Pair.of(labelBuilder.toString(), Integer.parseInt(numberBuilder.toString()));
        } else {
            return null;
        }
    }

    /**
     * Empty strings and types other than String or BigDecimal give fieldDefault without a warning.
     * Only a non-empty string that fails to parse is logged.
     */
    public double toDouble(Object value, double fieldDefault) {
        final double result;
        if (value instanceof String) {
            String string = (String) value;
            if (!string.isEmpty()) {
                try {
                    result = Double.parseDouble((String) value);
                } catch (NumberFormatException nfe) {
                    reporter.log(LogLevel.WARNING, sourceName, "Failed parse double value: " + value);
                    return fieldDefault;
                }
            } else {
                return fieldDefault;
            }
        } else if (value instanceof BigDecimal) {
            result = ((BigDecimal) value).doubleValue();
        } else {
            result = fieldDefault;
        }
        return result;
    }

    /**
     * "LTI" maps to -1, the reverse of toCellValue. Other non-empty strings go through toInt.
     */
    public int toIntOrLti(Object value, int fieldDefault) {
        final int result;
        if (value instanceof String) {
            String string = (String) value;
            if (string.equals("LTI")) {
                result = -1;
            } else if (!string.isEmpty()) {
                result = toInt(string, fieldDefault);
            } else {
                return fieldDefault;
            }
        } else if (value instanceof BigDecimal) {
            result = ((BigDecimal) value).intValue();
        } else {
            result = fieldDefault;
        }
        return result;
    }

    /**
     * A HYPERLINK formula gives its label as the name. Any other string is named "Other". The
     * value is normalizeId's id or URL, or the raw text when that is null. Non-strings give null.
     */
    public NameValue toLabeledValue(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        Object val = value;
        String key = "Other";
        Matcher matcher = HYPERLINK_PATTERN.matcher((String) value);
        if (matcher.matches() && matcher.groupCount() == 2) {
            key = matcher.group(2);
            /* Keeps the raw link target when it is neither an id nor a valid url. */
            Object id = normalizeId(matcher.group(1));
            val = id != null ? id : matcher.group(1);
        } else {
            Object id = normalizeId((String) value);
            if (id != null) {
                val = id;
            }
        }
        return new NameValue(key, val);
    }

    public Object toCellValue(int value) {
        return value == -1 ? "LTI" : value;
    }

    /**
     * Any role other than SHIP or CCU is logged and becomes "". A null role throws
     * NullPointerException at the switch.
     */
    public String typeToString(ShipRole shipRole) {
        switch (shipRole) {
            case SHIP: return "Ship";
            case CCU: return "CCU";
            default:
                reporter.log(LogLevel.WARNING, sourceName, "Unknown type value: " + shipRole);
                return "";
        }
    }

    /**
     * Joins ids with single spaces in the set's iteration order, e.g. {3, 7} gives "3 7", which
     * toPledgeIds can read back. Null gives "".
     */
    public String pledgeIdsToString(Set<Integer> pledgeIds) {
        final String string;
        if (pledgeIds != null) {
            StringBuilder builder = new StringBuilder();
            for (Integer pledgeId : pledgeIds) {
                if (builder.length() != 0) {
                    builder.append(" ");
                }
                builder.append(pledgeId);
            }
            string = builder.toString();
        } else {
            string = "";
        }
        return string;
    }

    /**
     * BigDecimal.intValue drops the fraction, so 2.9 gives 2. An unparsable string logs a warning
     * and gives fieldDefault.
     */
    public int toInt(Object value, int fieldDefault) {
        final int result;
        if (value instanceof String) {
            String string = (String) value;
            if (!string.isEmpty()) {
                try {
                    result = Integer.parseInt(string);
                } catch (NumberFormatException nfe) {
                    reporter.log(LogLevel.WARNING, sourceName, "Failed parse integer value: " + value);
                    return fieldDefault;
                }
            } else {
                return fieldDefault;
            }
        } else if (value instanceof BigDecimal) {
            result = ((BigDecimal) value).intValue();
        } else {
            result = fieldDefault;
        }
        return result;
    }

    /**
     * Takes the quoted target of an =IMAGE("...") formula, or else the whole string, as the URL. A
     * malformed URL gives null through toUrl.
     */
    public URL toImageUrl(Object o) {
        if (!(o instanceof String)) {
            return null;
        }
        Matcher matcher = IMAGE_PATTERN.matcher((String) o);
        String urlStr;
        if (matcher.matches() && matcher.groupCount() == 1) {
            urlStr = matcher.group(1);
        } else {
            urlStr = (String) o;
        }
        return toUrl(urlStr);
    }

    /**
     * Only the exact strings "Ship" and "CCU" are recognized. Other strings log a warning and give
     * null, as non-strings do.
     */
    public ShipRole toType(Object value) {
        if (value instanceof String) {
            switch ((String) value) {
                case "Ship": return ShipRole.SHIP;
                case "CCU": return ShipRole.CCU;
                default:
                    reporter.log(LogLevel.WARNING, sourceName, "Unknown type value: " + value);
            }
        }
        return null;
    }

    /* Values ending in "#" and four digits are kept as ids; anything else is parsed as a url. */
    public Object normalizeId(String idOrUrl) {
        return ID_SUFFIX_PATTERN.matcher(idOrUrl).matches() ? idOrUrl : toUrl(idOrUrl);
    }

    /**
     * A string gives a set of positive ints, e.g. "12 40" gives {12, 40}, and repeated ids
     * collapse. A BigDecimal gives a one-element set. Other types give null. Zero or negative ids
     * throw FormatException.
     */
    public Set<Integer> toPledgeIds(Object value) throws FormatException {
        if (value instanceof String) {
            // Splits on single spaces, so "1  2" yields an empty token that fails to parse and
            // throws. An empty string or one of only spaces falls through to null.
            String[] strings = ((String) value).split(" ");
            if (strings.length > 0 && !((String) value).isEmpty()) {
                Set<Integer> integers = new ArraySet<>(strings.length);
                for (int i = 0; i < strings.length; i++) {
                    // trim still strips tabs or line breaks around a token.
                    String string = strings[i].trim();
                    try {
                        integers.add(requirePositivePledgeId(Integer.parseInt(string)));
                    } catch (NumberFormatException nfe) {
                        reporter.log(LogLevel.WARNING, sourceName, "Failed parse pledge id: " + string, nfe);
                        throw new FormatException("Failed parse pledge id: " + string + ". " + nfe.getMessage());
                    }
                }
                return integers;
            }
        } else if (value instanceof BigDecimal) {
            int pledgeId = requirePositivePledgeId(((BigDecimal)value).intValue());
            // Collections.singleton is immutable, unlike the ArraySet built on the string path.
            return Collections.singleton(pledgeId);
        }
        return null;
    }

    /**
     * Blank strings and non-strings both give null.
     */
    public String toTrimmedString(Object value) {
        if (value instanceof String) {
            String string = ((String) value).trim();
            return !string.isEmpty() ? string : null;
        } else {
            return null;
        }
    }

    /**
     * Turns MalformedURLException into a logged warning and a null result.
     */
    public URL toUrl(String urlStr) {
        try {
            return new URL(urlStr);
        } catch (MalformedURLException mue) {
            reporter.log(LogLevel.WARNING, sourceName, "Bad hyperlink url: " + urlStr);
            return null;
        }
    }
}
