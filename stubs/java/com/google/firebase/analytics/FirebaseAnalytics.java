// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here.
// Events are kept in memory for the run instead of being sent, so a run or a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** One logged event: its name and its parameters (null when none were given). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged in this run, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
