/*
 * Static wrappers around Firebase Analytics that switch collection on or off and record events
 * with zero, one or two string parameters. Each call fetches the FirebaseAnalytics instance for
 * the Context it is given.
 */
package org.galnevik.jpgexplore.navigation;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsLogger {
    public static void setCollectionEnabled(Context context, boolean enabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    public static void logEvent2(Context context, String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A null Bundle records the event with no parameters.
        firebaseAnalytics.logEvent(eventName, null);
    }

    public static void logEventWithParam(Context context, String eventName, String paramName, String paramValue) {
        Bundle extras = new Bundle();
        extras.putString(paramName, paramValue);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, extras);
    }

    public static void logEventWithParams(Context context, String eventName, String param1Name, String param1Value, String param2Name, String param2Value) {
        Bundle extras = new Bundle();
        // Both pairs go into one Bundle. If the two names are equal, the second putString replaces
        // the first value, so only one parameter is recorded.
        extras.putString(param1Name, param1Value);
        extras.putString(param2Name, param2Value);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, extras);
    }
}
