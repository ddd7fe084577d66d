package app.remote.source;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * One HTTP transport and JSON factory, built at class load and shared by every Sheets client in
 * this package.
 */
final class SheetsClients {

  static final HttpTransport httpTransport;
  static final JsonFactory jsonFactory;

  static {
    // Every request (Sheets and the OAuth token exchange) opens its connection through
    // ServerSetting, so the jpgexplore.server property points all of them at one server.
    httpTransport = new NetHttpTransport.Builder().setConnectionFactory(url -> (java.net.HttpURLConnection) ServerSetting.redirect(url).openConnection()).build();
    jsonFactory = new JacksonFactory();
  }
}
