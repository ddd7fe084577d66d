// Stand-in for the maker's ship catalogue: the ship matrix (GET /ship-matrix/index) and the pledge store's GraphQL
// price query (POST /pledge-store/api/upgrade), both built from stubs/data/ship_matrix.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the ship list and a flat store list (id, name and msrp of each priced ship) from the data
 * when constructed, serves the list as one fixed object, and answers store queries from the flat
 * list. Unlike a GraphQL server, which parses the full grammar and treats commas as whitespace,
 * this parser only splits on whitespace and braces. Arguments, aliases, nested selections or "id,
 * name" therefore end in an error answer.
 */
final class ShipCatalog {
    private final JsonObject matrix = new JsonObject();
    /** The store's records: id, name, msrp of the ships that have a price. */
    private final List<JsonObject> storeShips = new ArrayList<>();

    ShipCatalog(JsonObject data) {
        Map<Integer, JsonObject> makers = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("manufacturers")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject maker = new JsonObject();
            maker.add("id", m.get("id"));
            maker.add("name", m.get("name"));
            maker.add("code", m.get("code"));
            maker.add("media", media("source_url", m.get("icon")));
            makers.put(m.get("id").getAsInt(), maker);
        }
        JsonArray ships = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ships")) {
            JsonObject ship = e.getAsJsonObject().deepCopy();
            JsonElement msrp = ship.remove("msrp");
            ship.add("manufacturer", makers.get(ship.remove("manufacturer_id").getAsInt()));
            JsonObject images = new JsonObject();
            images.add("store_small", ship.remove("image"));
            ship.add("media", media("images", images));
            ships.add(ship);
            if (msrp != null) {
                JsonObject record = new JsonObject();
                record.add("id", ship.get("id"));
                record.add("name", ship.get("name"));
                record.add("msrp", msrp);
                storeShips.add(record);
            }
        }
        matrix.addProperty("success", 1);
        matrix.add("data", ships);
    }

    private static JsonArray media(String name, JsonElement value) {
        JsonObject entry = new JsonObject();
        entry.add(name, value);
        JsonArray media = new JsonArray();
        media.add(entry);
        return media;
    }

    JsonObject matrix() {
        return matrix;
    }

    /**
     * Answers a GraphQL query of the form {ships {field ...}} (optionally "query Name {...}") with the requested
     * fields of every ship in the store; an unknown field or another shape gives GraphQL's error answer.
     */
    StandInServer.Reply graphql(String body) {
        String query;
        try {
            query = JsonParser.parseString(body).getAsJsonObject().get("query").getAsString();
        } catch (RuntimeException e) {
            return StandInServer.Reply.text(400, "POST body must be JSON with a \"query\"");
        }
        List<String> tokens = new ArrayList<>();
        for (String t : query.replace("{", " { ").replace("}", " } ").trim().split("\\s+")) tokens.add(t);
        if (tokens.size() > 0 && tokens.get(0).equals("query")) {
            tokens.remove(0);
            if (!tokens.isEmpty() && !tokens.get(0).equals("{")) tokens.remove(0);
        }
        int n = tokens.size();
        if (n < 6 || !tokens.get(0).equals("{") || !tokens.get(1).equals("ships") || !tokens.get(2).equals("{")
                || !tokens.get(n - 2).equals("}") || !tokens.get(n - 1).equals("}")) {
            return error("Syntax Error: the stand-in answers only {ships {fields}}");
        }
        List<String> fields = tokens.subList(3, n - 2);
        JsonArray ships = new JsonArray();
        for (JsonObject record : storeShips) {
            JsonObject ship = new JsonObject();
            for (String field : fields) {
                if (!record.has(field)) {
                    return error("Cannot query field \"" + field + "\" on type \"Ship\".");
                }
                ship.add(field, record.get(field));
            }
            ships.add(ship);
        }
        JsonObject data = new JsonObject();
        data.add("ships", ships);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return StandInServer.Reply.json(200, root);
    }

    private static StandInServer.Reply error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject root = new JsonObject();
        root.add("errors", errors);
        return StandInServer.Reply.json(400, root);
    }
}
