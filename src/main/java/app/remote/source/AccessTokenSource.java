/*
 * Obtains and caches an OAuth access token for Google APIs, either by exchanging a stored
 * authorization code or by redeeming a refresh token. getStatus chooses which request to send from
 * the cached token, its expiry and the two codes. Both request helpers log a failure and return
 * null instead of throwing. storeTokens and setAuthCode both update the shared token fields and
 * then call the subclass hook isFailed.
 */
package app.remote.source;

import app.util.CompareUtil;
import app.util.LogLevel;
import app.util.Logger;

import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleRefreshTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;

import java.io.IOException;

public abstract class AccessTokenSource {

	private static final String									logTag							= AccessTokenSource.class.getSimpleName();

	protected String											authCode;

	protected String											accessToken;
	protected String											refreshToken;
	/**
	 * Epoch milliseconds; null means no token has been stored since the last reset.
	 */
	protected Long												expiresAt;

	private final String										clientId;
	private final String										clientSecret;

	private final Logger										logger;

	protected abstract void isFailed();

	public AccessTokenSource(Logger logger, String clientId, String clientSecret) {
		this.logger = logger;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	private void storeTokens(GoogleTokenResponse response) {
		accessToken = response.getAccessToken();
		// An expires-in of 3600 seconds gives now plus 3,600,000 ms.
		expiresAt = System.currentTimeMillis() + (response.getExpiresInSeconds() * 1000);
		// A response without a refresh token keeps the previous one.
		if (response.getRefreshToken() != null) {
			refreshToken = response.getRefreshToken();
		}
		isFailed();
	}

	private GoogleTokenResponse refreshAccessToken(String refreshToken) {
		try {
			return new GoogleRefreshTokenRequest(SheetsClients.httpTransport, SheetsClients.jsonFactory, refreshToken, clientId, clientSecret).execute();
		} catch (TokenResponseException e) {
			logger.log(LogLevel.ERROR, logTag, "Failed refresh access token: ", e);
			return null;
		} catch (IOException e) {
			logger.log(LogLevel.ERROR, logTag, "Failed retrieve access token: ", e);
			return null;
		}
	}

	private GoogleTokenResponse exchangeAuthCode(String authCode) {
		try {
			return new GoogleAuthorizationCodeTokenRequest(
			                                               SheetsClients.httpTransport,
			                                               SheetsClients.jsonFactory,
			                                               "https://www.googleapis.com/oauth2/v4/token",
			                                               clientId,
			                                               clientSecret,
			                                               authCode,
			                                               "").execute();
		} catch (IOException e) {
			logger.log(LogLevel.ERROR, logTag, "Failed retrieve access token: ", e);
			return null;
		}
	}

	public final String getStatus() {
		if (accessToken == null || expiresAt == null) {
			// With neither a token nor a code, null is returned even when a refresh token exists.
			if (authCode == null) return null;
			GoogleTokenResponse response = exchangeAuthCode(authCode);
			if (response != null) {
				storeTokens(response);
				return accessToken;
			}
		}
		// refresh when the token is missing or expires within the next 10 seconds
		if (refreshToken != null && (accessToken == null || expiresAt == null || (System.currentTimeMillis() >= (expiresAt - 10000)))) {
			GoogleTokenResponse response = refreshAccessToken(refreshToken);
			if (response != null) {
				storeTokens(response);
			}
		}
		return accessToken;
	}

	public final void setAuthCode(String authCode) {
		if (!CompareUtil.equalsNullSafe(this.authCode, authCode)) {
			// Tokens are cleared only when a previous code is replaced, so the next getStatus
			// exchanges the new code; the refresh token is kept.
			if (this.authCode != null) {
				accessToken = null;
				expiresAt = null;
			}
			this.authCode = authCode;
			isFailed();
		}
	}

}
