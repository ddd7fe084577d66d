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
    httpTransport = new NetHttpTransport.Builder().build();
    jsonFactory = new JacksonFactory();
  }
}
