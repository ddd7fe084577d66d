/*
 * Sets the package name header on each request passed to initialize, and a certificate header too
 * when a certificate value was supplied.
 */
package app.loader;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class AndroidHeaderInitializer implements HttpRequestInitializer {
	private final String packageName;
	private final String certificate;

	public AndroidHeaderInitializer(String packageName, String certificate) {
		this.packageName = packageName;
		this.certificate = certificate;
	}

	@Override
	public final void initialize(HttpRequest request) {
		request.getHeaders().set("X-Android-Package", packageName);
		// A null certificate leaves the header out rather than sending an empty value.
		if (certificate != null)
			request.getHeaders().set("X-Android-Cert", certificate);
	}
}
