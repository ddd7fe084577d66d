/*
 * Sends each JSON payload in a list as its own push request. Each payload is wrapped with the
 * topic path under "to" and posted over HTTPS to the FCM send endpoint, once
 * ServerSetting.redirect has been applied to that URL. FcmSendTaskBuilder gathers the auth key,
 * messages and topic. execute calls sendRequest once per payload. The two share the task status:
 * sendRequest records failure codes with setStatus, and execute reads them back through isFailed.
 */
package app.message.push;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.messaging.TopicNames;
import app.remote.source.ServerSetting;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;
import app.json.JsonException;
import app.json.JsonObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.List;

/**
 * Posts every message in the list to the builder's topic and records the outcome only through the
 * status.
 */
public final class FcmSendTask extends BaseTask<String, Void> {
    /**
     * setMessages and setAuthKey must be called before create, because the task constructor throws
     * IllegalArgumentException for a null list or key. The topic is not checked.
     */
    public static final class FcmSendTaskBuilder implements TaskFactory<String, Void> {
        private final Logger context;
        private String authKey;
        private List<JsonObject> messages;
        private String topic;

        public FcmSendTaskBuilder(Logger context) {
            this.context = context;
        }

        /**
         * Reads the builder's current values at construction, so one builder can create several
         * tasks.
         */
        @Override
        public Task2<String, Void> create(String topic) {
            return new FcmSendTask(this, topic);
        }

        public void setMessages(List<JsonObject> messages) {
            this.messages = messages;
        }

        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

        /**
         * The task key only tells tasks apart; the messages go to this topic.
         */
        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    private static final String TAG = "b";

    private final String authKey;
    private final List<JsonObject> recipients;
    private final String topic;

    private FcmSendTask(FcmSendTaskBuilder builder, String topic) {
        // The create argument only becomes the BaseTask key, and the topic field comes from the
        // builder. Messages are checked before the auth key, so with both missing the message
        // error is the one thrown.
        super(builder.context, topic);
        if (builder.messages == null) {
            throw new IllegalArgumentException("message data is null");
        }
        recipients = builder.messages;
        if (builder.authKey == null) {
            throw new IllegalArgumentException("auth key is null");
        }
        authKey = builder.authKey;
        this.topic = builder.topic;
    }

    private JsonObject buildMessage(JsonObject data) {
        JsonObject result = new JsonObject();
        // Example: for data {"a":1} the request body is {"to": <topic path>, "data": {"a":1}}.
        result.put("to", (Object) TopicNames.toTopicPath(topic));
        result.put("data", data);
        return result;
    }

    /**
     * A 200 response leaves the status untouched, and any other code sets status 3. The response
     * body is never read.
     */
    private void sendRequest(URL url, String data) {
        HttpURLConnection conn = null;
        BufferedWriter writer = null;

        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "key=" + authKey);
            conn.setConnectTimeout(30_000);
            conn.setReadTimeout(30_000);
            conn.setInstanceFollowRedirects(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            writer.write(data);
            writer.flush();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                setStatus(3);
                reporter.log(LogLevel.ERROR, TAG, "Failed"
                    + " with response code: " + conn.getResponseCode()
                    + " and response message: " + conn.getResponseMessage());
            }
        } catch (ProtocolException | UnknownServiceException ex) {
            // ProtocolException, UnknownServiceException and SocketTimeoutException all extend
            // IOException, so these catches must stay ahead of the IOException catch or they would
            // never run. The codes are 2 for protocol or unsupported-service errors, 1 for
            // timeouts and 3 for other I/O errors.
            reporter.log(LogLevel.ERROR, TAG, "Failed send: " + url, ex);
            setStatus(2);
        } catch (SocketTimeoutException ex) {
            reporter.log(LogLevel.ERROR, TAG, "Failed send: " + url, ex);
            setStatus(1);
        } catch (IOException ex) {
            reporter.log(LogLevel.ERROR, TAG, "Failed send: " + url, ex);
            setStatus(3);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            IoUtils.closeQuietly(writer);
        }
    }

    @Override
    public Void execute() {
        try {
            // The endpoint URL is built once and reused for every payload.
            URL url = ServerSetting.redirect(new URL("https", "fcm.googleapis.com", "/fcm/send"));

            // Stops sending after the first failed message
            for (JsonObject message : recipients) {
                // A JsonException here leaves the loop, skips the remaining payloads and sets
                // status 4.
                String request = buildMessage(message).toString();
                sendRequest(url, request);
                if (isFailed()) {
                    break;
                }
            }
        } catch (MalformedURLException ex) {
            reporter.log(LogLevel.ERROR, TAG, "Failed build send url", ex);
            // -1 means no request was attempted, since the URL is built before the loop.
            setStatus(-1);
        } catch (JsonException ex) {
            reporter.log(LogLevel.ERROR, TAG, "Failed build json", ex);
            setStatus(4);
        }

        return null;
    }
}
