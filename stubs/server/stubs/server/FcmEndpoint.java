// Stand-in for Firebase Cloud Messaging's legacy HTTP send endpoint (POST /fcm/send): checks the request's shape as
// FCM did, keeps each accepted message for the run to read, and answers as FCM's legacy API answered.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class FcmEndpoint {
    /** FCM's limit on a message's data payload. */
    private static final int MAX_PAYLOAD = 4096;

    private final List<String> messages = new ArrayList<>();
    private long nextId = 6000000000000000000L;

    synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    synchronized StandInServer.Reply handle(String authorization, String contentType, String body) {
        // Any non-empty key is accepted here, unlike FCM, which answered 401 to a server key it
        // did not recognise.
        if (authorization == null || !authorization.startsWith("key=") || authorization.length() == 4) {
            return StandInServer.Reply.text(401, "Unauthorized");
        }
        if (contentType == null || !contentType.startsWith("application/json")) {
            return StandInServer.Reply.text(400, "Unsupported Content-Type: " + contentType);
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInServer.Reply.text(400, "JSON_PARSING_ERROR: " + e.getMessage());
        }
        JsonElement to = request.get("to");
        JsonElement ids = request.get("registration_ids");
        JsonElement data = request.get("data");
        if ((to == null || !to.isJsonPrimitive()) && (ids == null || !ids.isJsonArray())) {
            return StandInServer.Reply.text(400, "Missing \"to\" or \"registration_ids\" field");
        }
        if (data != null && !data.isJsonObject()) {
            return StandInServer.Reply.text(400, "Field \"data\" must be a JSON object");
        }
        boolean topic = to != null && to.getAsString().startsWith("/topics/");
        if (topic && !to.getAsString().matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
            return StandInServer.Reply.text(400, "InvalidParameters: topic name");
        }
        String error = data != null && data.toString().getBytes(StandardCharsets.UTF_8).length > MAX_PAYLOAD
                ? "MessageTooBig" : null;
        if (error == null) {
            messages.add(body);
        }
        long id = nextId++;
        JsonObject answer = new JsonObject();
        if (topic) {
            if (error != null) answer.addProperty("error", error);
            else answer.addProperty("message_id", id);
        } else {
            // Every registration ID counts as a success here, while FCM gave a per-token error
            // such as InvalidRegistration or NotRegistered for tokens it could not use.
            int count = ids != null ? ids.getAsJsonArray().size() : 1;
            answer.addProperty("multicast_id", id);
            answer.addProperty("success", error == null ? count : 0);
            answer.addProperty("failure", error == null ? 0 : count);
            answer.addProperty("canonical_ids", 0);
            com.google.gson.JsonArray results = new com.google.gson.JsonArray();
            for (int i = 0; i < count; i++) {
                JsonObject result = new JsonObject();
                result.addProperty(error == null ? "message_id" : "error", error == null ? "0:" + id + "." + i : error);
                results.add(result);
            }
            answer.add("results", results);
        }
        return StandInServer.Reply.json(200, answer);
    }
}
