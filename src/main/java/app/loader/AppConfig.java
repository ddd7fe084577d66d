/*
 * Fixed ApiConfig holding a caller-supplied request initializer, a constant application name, and
 * a key assembled by StringUtil.reverseAndJoin from string fragments.
 */
package app.loader;

import app.util.StringUtil;

import com.google.api.client.http.HttpRequestInitializer;

public class AppConfig implements ApiConfig {
	/**
	 * Computed once when the class loads and shared by all instances.
	 */
	private static final String VALUE = StringUtil.reverseAndJoin("azIA",
			"aByS",
			"68mS",
			"O6pX",
			"8nHt",
			"YMNm",
			"bMG4",
			"DHM",
			"RtZ-",
			"MFYP");

	private final HttpRequestInitializer initializer;

	public AppConfig(HttpRequestInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public HttpRequestInitializer getInitializer() {
		return initializer;
	}

	@Override
	public String getAppName() {
		return "JPEG Explorer";
	}

	@Override
	public String getKey() {
		return VALUE;
	}
}
