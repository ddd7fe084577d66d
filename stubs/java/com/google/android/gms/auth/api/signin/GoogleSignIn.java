// Stand-in for Google Sign-In's GoogleSignIn entry point (com.google.android.gms:play-services-auth), which
// is not served here. There is no sign-in screen or account picker: the sign-in intent already carries
// the answer (one stand-in account, "Demo Pilot", with a fresh server auth code; its photo is served by
// the stand-in server when jpgexplore.server is set), and the signed-in account is kept in this app's
// preferences. GoogleSignInAccount and GoogleSignInOptions are the real play-services-base
// classes; the account is built through their JSON form, as the library's own storage restores it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class GoogleSignIn {
    static final String ACCOUNT_EXTRA = "googleSignInAccount";
    private static final String PREFS = "google_sign_in";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = prefs(context).getString("account", null);
        return json != null ? parse(json) : null;
    }

    /** Reads the answer that the sign-in intent carries; a missing one means the sign-in was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String json = data != null ? data.getStringExtra(ACCOUNT_EXTRA) : null;
        GoogleSignInAccount account = json != null ? parse(json) : null;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        if (appContext != null) {
            prefs(appContext).edit().putString("account", json).apply();
        }
        return Tasks.forResult(account);
    }

    /** The sign-in intent, carrying the stand-in account as its answer. */
    static Intent createSignInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        intent.putExtra(ACCOUNT_EXTRA, toJson("Demo Pilot", "demo.pilot@example.com", options));
        return intent;
    }

    static Task<GoogleSignInAccount> silentSignIn(Context context) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        return account != null ? Tasks.forResult(account)
                : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }

    static Task<Void> signOut(Context context) {
        prefs(context).edit().remove("account").apply();
        return Tasks.forResult(null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String toJson(String name, String email, GoogleSignInOptions options) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", Integer.toHexString(email.hashCode()));
            json.put("email", email);
            json.put("displayName", name);
            String server = System.getProperty("jpgexplore.server");
            if (server != null && !server.isEmpty()) {
                json.put("photoUrl", server + "/media/avatars/demo-pilot.png");
            }
            if (options.isServerAuthCodeRequested()) {
                json.put("serverAuthCode", UUID.randomUUID().toString());
            }
            json.put("expirationTime", System.currentTimeMillis() / 1000 + 3600);
            json.put("obfuscatedIdentifier", Integer.toHexString(email.hashCode()));
            JSONArray scopes = new JSONArray();
            for (Scope scope : options.getScopes()) {
                scopes.put(scope.getScopeUri());
            }
            json.put("grantedScopes", scopes);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GoogleSignInAccount parse(String json) {
        try {
            return GoogleSignInAccount.zaa(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
