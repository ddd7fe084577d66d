// Stand-in for Google Sheets API v4 values (GET values/{range}, GET values:batchGet, PUT values/{range}) over the
// spreadsheets of stubs/data/sheets.json, held and changed in memory: A1 and named ranges, ROWS major dimension, the
// three value render options, RAW and USER_ENTERED input, API key or OAuth access token (writes need the token).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads each spreadsheet from the data object when built, turning "" cells into empty ones and
 * {server} into the base URL, then keeps all tabs in memory. The HTTP handler and the direct
 * values and put calls share that state, each synchronized on the store. A request resolves its
 * range to a zero-based rectangle, then reads cells with trailing blanks left out or writes them
 * cell by cell.
 */
final class SheetStore {
    private static final Pattern A1 = Pattern.compile("([A-Z]*)([0-9]*)(?::([A-Z]*)([0-9]*))?");
    private static final Pattern HYPERLINK = Pattern.compile("=HYPERLINK\\(\"([^\"]*)\"\\s*,\\s*\"([^\"]*)\"\\)");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /** One spreadsheet: its tabs (rows of cells from A1; null is an empty cell) and named ranges. */
    private static final class Book {
        final Map<String, List<List<Object>>> sheets = new LinkedHashMap<>();
        final Map<String, String> named = new HashMap<>();
    }

    /** A rectangle on one tab; rows and columns count from 0, the ends are exclusive. */
    private static final class Area {
        final String sheet;
        final int row0, col0, row1, col1;

        Area(String sheet, int row0, int col0, int row1, int col1) {
            this.sheet = sheet;
            this.row0 = row0;
            this.col0 = col0;
            this.row1 = row1;
            this.col1 = col1;
        }

        String a1() {
            String tab = sheet.matches("\\w+") ? sheet : "'" + sheet.replace("'", "''") + "'";
            return tab + "!" + column(col0) + (row0 + 1) + ":" + column(col1 - 1) + row1;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, Book> books = new HashMap<>();
    private final TokenService tokens;

    SheetStore(JsonObject data, String baseUrl, TokenService tokens) {
        this.tokens = tokens;
        for (Map.Entry<String, JsonElement> b : data.getAsJsonObject("spreadsheets").entrySet()) {
            Book book = new Book();
            JsonObject json = b.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> n : json.getAsJsonObject("namedRanges").entrySet()) {
                book.named.put(n.getKey(), n.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> s : json.getAsJsonObject("sheets").entrySet()) {
                List<List<Object>> rows = cells(s.getValue().getAsJsonArray());
                for (List<Object> row : rows) {
                    row.replaceAll(v -> "".equals(v) ? null : v instanceof String ? ((String) v).replace("{server}", baseUrl) : v);
                }
                book.sheets.put(s.getKey(), rows);
            }
            books.put(b.getKey(), book);
        }
    }

    /** rest is what follows /v4/spreadsheets/ in the path: {id}/values/{range} or {id}/values:batchGet. */
    synchronized StandInServer.Reply handle(String method, String rest, Map<String, List<String>> query,
            String authorization, String body) {
        try {
            int slash = rest.indexOf('/');
            String id = slash < 0 ? rest : decode(rest.substring(0, slash));
            String tail = slash < 0 ? "" : rest.substring(slash + 1);
            Book book = book(id);
            String token = param(query, "access_token");
            if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
                token = authorization.substring(7);
            }
            if (token != null && !tokens.isValid(token)) {
                throw new ApiError(401, "Request had invalid authentication credentials.");
            }
            boolean write = method.equals("PUT");
            // Any value of the key parameter is accepted here, whereas the real Sheets API rejects
            // a key that is not valid.
            if (token == null && (write || param(query, "key") == null)) {
                throw write ? new ApiError(401, "Request is missing required authentication credential.")
                        : new ApiError(403, "The request is missing a valid API key.");
            }
            String dimension = param(query, "majorDimension");
            if (dimension != null && !dimension.equals("ROWS")) {
                throw new ApiError(400, "The stand-in serves only majorDimension ROWS");
            }
            String render = param(query, "valueRenderOption");
            JsonObject answer;
            if (tail.equals("values:batchGet") && method.equals("GET")) {
                List<String> ranges = query.get("ranges");
                if (ranges == null) throw new ApiError(400, "Must specify at least one range");
                JsonArray valueRanges = new JsonArray();
                for (String range : ranges) valueRanges.add(valueRange(book, range, render));
                answer = new JsonObject();
                answer.addProperty("spreadsheetId", id);
                answer.add("valueRanges", valueRanges);
            } else if (tail.startsWith("values/") && method.equals("GET")) {
                answer = valueRange(book, decode(tail.substring("values/".length())), render);
            } else if (tail.startsWith("values/") && write) {
                String input = param(query, "valueInputOption");
                if (!"RAW".equals(input) && !"USER_ENTERED".equals(input)) {
                    throw new ApiError(400, "'valueInputOption' is required but not specified");
                }
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                if (request.has("majorDimension") && !request.get("majorDimension").getAsString().equals("ROWS")) {
                    throw new ApiError(400, "The stand-in serves only majorDimension ROWS");
                }
                List<List<Object>> rows = request.has("values") ? cells(request.getAsJsonArray("values")) : new ArrayList<>();
                Area area = write(book, decode(tail.substring("values/".length())), rows, input.equals("USER_ENTERED"));
                answer = new JsonObject();
                answer.addProperty("spreadsheetId", id);
                if (area != null) {
                    answer.addProperty("updatedRange", area.a1());
                    answer.addProperty("updatedRows", rows.stream().filter(r -> !r.isEmpty()).count());
                    answer.addProperty("updatedColumns", area.col1 - area.col0);
                    answer.addProperty("updatedCells", countCells(rows));
                    if ("true".equals(param(query, "includeValuesInResponse"))) {
                        answer.add("updatedData", valueRange(book, area.a1(), param(query, "responseValueRenderOption")));
                    }
                }
            } else {
                throw new ApiError(404, "Method not found.");
            }
            return StandInServer.Reply.json(200, answer);
        } catch (ApiError e) {
            return StandInServer.Reply.googleError(e.status, e.getMessage());
        } catch (RuntimeException e) {
            return StandInServer.Reply.googleError(400, "Invalid JSON payload received. " + e.getMessage());
        }
    }

    synchronized List<List<Object>> values(String spreadsheetId, String range) {
        return read(book(spreadsheetId), resolve(book(spreadsheetId), range), "FORMULA");
    }

    synchronized void put(String spreadsheetId, String range, List<List<Object>> rows) {
        List<List<Object>> copy = new ArrayList<>();
        for (List<Object> row : rows) copy.add(new ArrayList<>(row));
        write(book(spreadsheetId), range, copy, true);
    }

    private Book book(String id) {
        // An id with no book of its own gets the book stored under "*" when the data has one,
        // whereas the real API answers 404 for a spreadsheet it does not have.
        Book book = books.containsKey(id) ? books.get(id) : books.get("*");
        if (book == null) throw new ApiError(404, "Requested entity was not found.");
        return book;
    }

    private JsonObject valueRange(Book book, String range, String render) {
        if (render != null && !render.matches("FORMATTED_VALUE|UNFORMATTED_VALUE|FORMULA")) {
            throw new ApiError(400, "Invalid value at 'value_render_option': " + render);
        }
        Area area = resolve(book, range);
        JsonObject answer = new JsonObject();
        answer.addProperty("range", area.a1());
        answer.addProperty("majorDimension", "ROWS");
        List<List<Object>> rows = read(book, area, render == null ? "FORMATTED_VALUE" : render);
        if (!rows.isEmpty()) {
            JsonArray values = new JsonArray();
            for (List<Object> row : rows) {
                JsonArray cells = new JsonArray();
                for (Object v : row) {
                    cells.add(v instanceof BigDecimal ? new JsonPrimitive((BigDecimal) v)
                            : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive((String) v));
                }
                values.add(cells);
            }
            answer.add("values", values);
        }
        return answer;
    }

    /** The area's cells as the API returns them: trailing empty cells and rows left out, inner ones as "". */
    private static List<List<Object>> read(Book book, Area area, String render) {
        List<List<Object>> rows = book.sheets.get(area.sheet);
        List<List<Object>> result = new ArrayList<>();
        int keptRows = 0;
        for (int r = area.row0; r < Math.min(area.row1, rows.size()); r++) {
            List<Object> row = rows.get(r);
            List<Object> cells = new ArrayList<>();
            int kept = 0;
            for (int c = area.col0; c < Math.min(area.col1, row.size()); c++) {
                cells.add(render(row.get(c), render));
                if (row.get(c) != null) kept = cells.size();
            }
            result.add(new ArrayList<>(cells.subList(0, kept)));
            if (kept > 0) keptRows = result.size();
        }
        return new ArrayList<>(result.subList(0, keptRows));
    }

    private static Object render(Object cell, String render) {
        if (cell == null) return "";
        if (render.equals("FORMULA")) return cell;
        Object value = cell;
        if (cell instanceof String && ((String) cell).startsWith("=")) {
            Matcher link = HYPERLINK.matcher((String) cell);
            // Sheets evaluates formulas, but here only =HYPERLINK with two quoted arguments gives
            // its label, =IMAGE( gives "", and any other formula gives #NAME?.
            value = link.matches() ? link.group(2) : ((String) cell).startsWith("=IMAGE(") ? "" : "#NAME?";
        }
        if (render.equals("UNFORMATTED_VALUE")) return value;
        // Sheets formats a number by the cell's number format, but here FORMATTED_VALUE gives
        // plain decimal digits, so 1.50 as entered comes back as "1.5".
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value instanceof Boolean ? ((Boolean) value ? "TRUE" : "FALSE") : value;
    }

    /**
     * Writes rows from the area's top left cell: an empty row or a null cell leaves the sheet as it is, "" clears a
     * cell. Writing outside the area fails as the API does. Returns the area written, or null when nothing was.
     */
    private static Area write(Book book, String range, List<List<Object>> rows, boolean userEntered) {
        Area area = resolve(book, range);
        int firstRow = -1, lastRow = -1, lastCol = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isEmpty()) continue;
            if (area.row0 + i >= area.row1) {
                throw new ApiError(400, "Requested writing within range [" + range + "], but tried writing to row ["
                        + (area.row0 + i + 1) + "]");
            }
            if (area.col0 + rows.get(i).size() > area.col1) {
                throw new ApiError(400, "Requested writing within range [" + range + "], but tried writing to column ["
                        + column(area.col0 + rows.get(i).size() - 1) + "]");
            }
            if (firstRow < 0) firstRow = i;
            lastRow = i;
            lastCol = Math.max(lastCol, rows.get(i).size() - 1);
        }
        List<List<Object>> sheet = book.sheets.get(area.sheet);
        for (int i = 0; i <= lastRow; i++) {
            List<Object> row = rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                if (row.get(j) == null) continue;
                while (sheet.size() <= area.row0 + i) sheet.add(new ArrayList<>());
                List<Object> target = sheet.get(area.row0 + i);
                while (target.size() <= area.col0 + j) target.add(null);
                target.set(area.col0 + j, entered(row.get(j), userEntered));
                while (!target.isEmpty() && target.get(target.size() - 1) == null) target.remove(target.size() - 1);
            }
        }
        return lastRow < 0 ? null
                : new Area(area.sheet, area.row0 + firstRow, area.col0, area.row0 + lastRow + 1, area.col0 + lastCol + 1);
    }

    /** A value as the sheet keeps it: USER_ENTERED text is read as typed ('text, numbers, TRUE/FALSE, formulas). */
    private static Object entered(Object value, boolean userEntered) {
        if (value instanceof Number) return number(value.toString());
        if (!(value instanceof String)) return value;
        String text = (String) value;
        if (text.isEmpty()) return null;
        if (!userEntered) return text;
        if (text.startsWith("'")) return text.substring(1);
        // USER_ENTERED in Sheets also reads dates, times, percentages and currency as numbers, but
        // here those stay text; only plain numbers such as "-2.5e3", TRUE or FALSE in any case,
        // and a leading apostrophe are read.
        if (NUMBER.matcher(text).matches()) return number(text);
        if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) return Boolean.valueOf(text);
        return text;
    }

    private static BigDecimal number(String text) {
        return new BigDecimal(new BigDecimal(text).stripTrailingZeros().toPlainString());
    }

    private static int countCells(List<List<Object>> rows) {
        int count = 0;
        for (List<Object> row : rows) for (Object v : row) if (v != null) count++;
        return count;
    }

    /** An A1 range ("Tab!A2:J", "'My tab'!A1", "Tab", "A1:B2") or a named range ("name" or "Tab!name"). */
    private static Area resolve(Book book, String range) {
        String sheet = null, ref = range;
        int bang = range.lastIndexOf('!');
        if (bang >= 0) {
            sheet = unquote(range.substring(0, bang));
            ref = range.substring(bang + 1);
        }
        String named = book.named.get(sheet == null ? ref : sheet + "!" + ref);
        if (named != null) return resolve(book, named);
        if (sheet == null) {
            if (book.sheets.containsKey(unquote(ref))) {
                sheet = unquote(ref);
                ref = "";
            } else {
                sheet = book.sheets.keySet().iterator().next();
            }
        }
        List<List<Object>> rows = book.sheets.get(sheet);
        Matcher m = A1.matcher(ref);
        if (rows == null || !m.matches()) throw new ApiError(400, "Unable to parse range: " + range);
        int width = 26;
        for (List<Object> row : rows) width = Math.max(width, row.size());
        boolean pair = m.group(3) != null;
        String c1 = m.group(1), r1 = m.group(2), c2 = pair ? m.group(3) : c1, r2 = pair ? m.group(4) : r1;
        Area area = new Area(sheet, r1.isEmpty() ? 0 : Integer.parseInt(r1) - 1, c1.isEmpty() ? 0 : column(c1),
                r2.isEmpty() ? Math.max(1000, rows.size()) : Integer.parseInt(r2), c2.isEmpty() ? width : column(c2) + 1);
        if (area.row0 < 0 || area.row1 <= area.row0 || area.col1 <= area.col0) {
            throw new ApiError(400, "Unable to parse range: " + range);
        }
        return area;
    }

    private static List<List<Object>> cells(JsonArray json) {
        List<List<Object>> rows = new ArrayList<>();
        for (JsonElement r : json) {
            List<Object> row = new ArrayList<>();
            for (JsonElement v : r.getAsJsonArray()) {
                JsonPrimitive p = v.isJsonNull() ? null : v.getAsJsonPrimitive();
                row.add(p == null ? null : p.isNumber() ? number(p.getAsString())
                        : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString());
            }
            rows.add(row);
        }
        return rows;
    }

    private static String unquote(String name) {
        return name.length() >= 2 && name.startsWith("'") && name.endsWith("'")
                ? name.substring(1, name.length() - 1).replace("''", "'") : name;
    }

    private static int column(String letters) {
        int index = 0;
        for (char ch : letters.toCharArray()) index = index * 26 + (ch - 'A' + 1);
        return index - 1;
    }

    private static String column(int index) {
        String letters = "";
        for (int i = index + 1; i > 0; i = (i - 1) / 26) letters = (char) ('A' + (i - 1) % 26) + letters;
        return letters;
    }

    private static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
