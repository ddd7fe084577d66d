/*
 * Sends fragment and entry creation to the factory registered for each action string. Registering
 * an action again replaces its earlier factory. An unregistered action yields null; the launcher
 * MAIN action does so quietly, and any other action also logs a warning.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FragmentRegistry implements FragmentFactory {
    private static final String TAG = "c";

    private final Map<String, FragmentFactory> handlers = new HashMap<>();

    public void register(String action, FragmentFactory factory) {
        handlers.put(action, factory);
    }

    @Override
    public ManagedFragment createFragment(String action) {
        FragmentFactory factory = handlers.get(action);
        if (factory != null) {
            // The action is passed on unchanged, so one factory registered under several actions
            // can tell them apart.
            return factory.createFragment(action);
        } else if (!"android.intent.action.MAIN".equals(action)) {
            Log.w(TAG, "Unknown action: " + action);
        }

        return null;
    }

    @Override
    public NavEntry createInfo(String action, Bundle params) {
        FragmentFactory factory = handlers.get(action);
        if (factory != null) {
            return factory.createInfo(action, params);
        } else if (!"android.intent.action.MAIN".equals(action)) {
            Log.w(TAG, "Unknown action: " + action);
        }

        return null;
    }
}
