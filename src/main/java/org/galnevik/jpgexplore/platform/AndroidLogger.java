/*
 * Adapts the app's Logger interface to android.util.Log by mapping each LogLevel to the matching
 * Log priority method. The second overload does the same and also passes a throwable, so its stack
 * trace is logged with the message.
 */
package org.galnevik.jpgexplore.platform;

import android.util.Log;

import app.util.LogLevel;
import app.util.Logger;

public final class AndroidLogger implements Logger {

    @Override
    public void log(LogLevel level, String tag, String message) {
        switch (level) {
            case VERBOSE:
            case WARNING:
                Log.w(tag, message);
                break;

            case DEBUG:
                Log.d(tag, message);
                break;

            case INFO:
                Log.i(tag, message);
                break;

            // Any level not named above is logged at error priority.
            default:
                Log.e(tag, message);
                break;
        }
    }

    /**
     * Uses the same level mapping as the two-argument form and forwards the throwable alongside
     * the message.
     */
    @Override
    public void log(LogLevel level, String tag, String message, Throwable t) {
        switch (level) {
            case VERBOSE:
            case WARNING:
                Log.w(tag, message, t);
                break;

            case DEBUG:
                Log.d(tag, message, t);
                break;

            case INFO:
                Log.i(tag, message, t);
                break;

            default:
                Log.e(tag, message, t);
                break;
        }
    }
}
