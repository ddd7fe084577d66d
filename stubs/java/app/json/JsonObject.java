// Stand-in for the outside json.org-style library's JSON object (seen in the app as c.c.d,
// json.JsonObject, lib.json.JsonObject, app.json.JsonObject). Parsing and printing are handed to
// the platform's org.json; its checked exception is turned into the unchecked JsonException.
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Wraps an org.json object. Values given to put, including JsonArray.put, go through unwrap, so a
 * nested JsonObject or JsonArray is stored as its inner org.json value and prints as nested JSON.
 * The get methods throw JsonException on a missing or mistyped key, while the opt methods return
 * the fallback, or null from optArray.
 */
public class JsonObject {
    public static final Object NULL = JSONObject.NULL;

    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonObject) return ((JsonObject) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).json;
        return value;
    }

    public JsonObject put(String key, Object value) {
        try {
            json.put(key, unwrap(value));
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
        return this;
    }

    public JsonObject putInt(String key, int value) {
        return put(key, value);
    }

    public boolean isNull(String key) {
        return json.isNull(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public JsonObject getObject(String key) {
        try {
            return new JsonObject(json.getJSONObject(key));
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public JsonArray getArray(String key) {
        try {
            return new JsonArray(json.getJSONArray(key));
        } catch (JSONException ex) {
            throw new JsonException(ex);
        }
    }

    public JsonArray optArray(String key) {
        org.json.JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JsonArray(array);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
