// Stand-in for the outside json.org-style library's unchecked JSON exception (seen in the app as
// c.c.b_2, json.JsonException, json.JsonParseException, app.json.JsonException).
package app.json;

public class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
