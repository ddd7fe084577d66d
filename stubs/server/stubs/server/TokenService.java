// Stand-in for Google's OAuth 2.0 token endpoint (POST /oauth2/v4/token and /token): trades a sign-in server auth code
// for an access and a refresh token, and a refresh token it issued for a new access token. The Sheets stand-in asks
// it whether an access token is valid.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Keeps issued tokens in memory so isValid can check an access token's one-hour expiry.
 */
final class TokenService {
    private static final long LIFETIME_SECONDS = 3600;

    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private int issued;

    synchronized StandInServer.Reply handle(Map<String, List<String>> form) {
        String grant = first(form, "grant_type");
        // Unlike Google, only checks that client_id is present; the client and its secret are
        // never verified.
        if (first(form, "client_id").isEmpty()) {
            return error(401, "invalid_client", "The OAuth client was not found.");
        }
        JsonObject token = new JsonObject();
        if ("authorization_code".equals(grant)) {
            // Any non-empty code passes and can be reused, whereas Google rejects unknown or used
            // codes.
            if (first(form, "code").isEmpty()) {
                return error(400, "invalid_request", "Missing required parameter: code");
            }
            String refresh = "stand-in-refresh-" + (++issued);
            refreshTokens.add(refresh);
            token.addProperty("refresh_token", refresh);
        } else if ("refresh_token".equals(grant)) {
            if (!refreshTokens.contains(first(form, "refresh_token"))) {
                return error(400, "invalid_grant", "Token has been expired or revoked.");
            }
        } else {
            return error(400, "unsupported_grant_type", "Invalid grant_type: " + grant);
        }
        String access = "stand-in-access-" + (++issued);
        accessExpiry.put(access, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(LIFETIME_SECONDS));
        token.addProperty("access_token", access);
        token.addProperty("expires_in", LIFETIME_SECONDS);
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", "https://www.googleapis.com/auth/spreadsheets");
        return StandInServer.Reply.json(200, token);
    }

    synchronized boolean isValid(String accessToken) {
        Long expiry = accessExpiry.get(accessToken);
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? "" : values.get(0);
    }

    private static StandInServer.Reply error(int status, String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return StandInServer.Reply.json(status, body);
    }
}
