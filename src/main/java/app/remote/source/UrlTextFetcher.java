/*
 * Downloads the body of the URL key with a single GET and returns it as text with each line
 * terminated by a newline, or null once the task is marked failed. The Factory only carries the
 * logger into each task. Failures set status 1 for a timeout, 2 for a protocol or unknown-service
 * error, and 3 for other I/O errors or a non-200 response.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;

public final class UrlTextFetcher extends BaseTask<URL, String> {

  private static final String logTag = "q";

  public static final class Factory implements TaskFactory<URL, String> {

    private final Logger logger;

    public Factory(Logger logger) {
      this.logger = logger;
    }

    @Override
    public Task2<URL, String> create(URL key) {
      return new UrlTextFetcher(this, key);
    }
  }

  private UrlTextFetcher(Factory factory, URL cacheKey) {
    super(factory.logger, cacheKey);
  }

  @Override
  public String execute() {
    StringBuilder builder = new StringBuilder();
    HttpURLConnection connection = null;
    BufferedReader stream = null;
    try {
      connection = (HttpURLConnection) key.openConnection();
      connection.setRequestProperty("User-Agent", "");
      connection.setRequestMethod("GET");
      // Both timeouts are 10 seconds; exceeding either raises SocketTimeoutException and sets
      // status 1.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      // Redirects are not followed, so a 3xx answer reaches the non-200 branch and sets status 3.
      connection.setInstanceFollowRedirects(false);
      connection.setDoInput(true);
      connection.connect();
      // getInputStream throws IOException for 4xx and 5xx codes, so those reach the IOException
      // handler rather than the else branch below.
      InputStream stram = connection.getInputStream();
      if (connection.getResponseCode() == 200) {
        // getContentLength returns -1 when the length is unknown, and ensureCapacity ignores a
        // negative value.
        builder.ensureCapacity(connection.getContentLength());
        // InputStreamReader without a charset decodes with the platform default charset.
        stream = new BufferedReader(new InputStreamReader(stram));
        String line;
        while ((line = stream.readLine()) != null) {
          builder.append(line);
          // readLine strips the CRLF, LF or CR ending, so every line comes back ending in a single
          // newline, including the last line.
          builder.append('\n');
        }
      } else {
        setStatus(3);
        reporter.log(LogLevel.ERROR, logTag, "Failed with response code: "+connection.getResponseCode()+
            " and response message: "+connection.getResponseMessage());
      }

    } catch (SocketTimeoutException e) {
      reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
      setStatus(1);
    } catch (ProtocolException | UnknownServiceException e) {
      reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
      setStatus(2);
    } catch (IOException e) {
      reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
      setStatus(3);
    } finally {
      // stream is still null unless the response was 200, so it is closed only after a successful
      // read.
      if (connection != null) {
        connection.disconnect();
      }
      IoUtils.close(stream);
    }
    // The collected text is returned only when isFailed is false; otherwise the caller gets null.
    return (isFailed()) ? null : builder.toString();
  }
}
