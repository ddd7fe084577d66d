package org.galnevik.jpgexplore.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.remote.source.AccessTokenSource;
import app.util.Logger;

/**
 * Keeps OAuth2 token state in the private SharedPreferences file "oauth2_info". The constructor
 * loads the auth code, access token, expiry time and refresh token into fields inherited from
 * AccessTokenSource, overwriting whatever super set. isFailed writes the same four values back.
 */
public final class OAuth2TokenStore extends AccessTokenSource {

    private final SharedPreferences prefs;

    public OAuth2TokenStore(Context context, Logger logger, String accessKey, String secretKey) {
        super(logger, accessKey, secretKey);
        // Keys read here must match those written in isFailed.
        this.prefs = context.getSharedPreferences("oauth2_info", Context.MODE_PRIVATE);
        this.authCode = prefs.getString("authCode", null);
        this.accessToken = prefs.getString("accessToken", null);
        // An absent expiry reads as 0, which is the same value isFailed stores for a null expiry.
        this.expiresAt = prefs.getLong("expireTime", 0L);
        this.refreshToken = prefs.getString("refreshToken", null);
    }

    @Override
    protected void isFailed() {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("authCode", authCode);
        edit.putString("accessToken", accessToken);
        Long expireAt = this.expiresAt;
        // expiresAt is a boxed Long and may be null, so null is stored as 0 instead of being
        // unboxed.
        edit.putLong("expireTime", expireAt != null ? expireAt : 0L);
        edit.putString("refreshToken", refreshToken);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting errors.
        edit.apply();
    }

}
