// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging), which is
// not served here. A message is read from the extras of a MESSAGING_EVENT intent: "from" is the sender
// (e.g. /topics/import_<code>), the other extras are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> values = new HashMap<>();
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (key.equals("from")) {
                    sender = value != null ? value.toString() : null;
                } else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("collapse_key") && !key.equals("message_type")) {
                    values.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(values);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
