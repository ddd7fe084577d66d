// Stand-in for the outside json.org-style library's JSON array (seen in the app as c.c.a_2,
// lib.json.JsonArray, app.json.JsonArray). Parsing and printing are handed to the platform's
// org.json; its checked exception is turned into the unchecked JsonException.
package app.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    public JsonArray(String text) {
        try {
            json = new JSONArray(text);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public int getInt(int index) {
        try {
            return json.getInt(index);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public JsonObject getObject(int index) {
        try {
            return new JsonObject(json.getJSONObject(index));
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public JsonArray put(Object value) {
        json.put(JsonObject.unwrap(value));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
