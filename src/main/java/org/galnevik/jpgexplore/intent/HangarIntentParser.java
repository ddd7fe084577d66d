/*
 * Accepts a VIEW intent carrying either a file URI whose path ends in .hangar or any content URI,
 * and keeps its string form with source HANGAR; other intents return false.
 */
package org.galnevik.jpgexplore.intent;

import android.content.Intent;
import android.net.Uri;

public final class HangarIntentParser {

    public enum Source {
        UNKNOWN,
        HANGAR
    }

    /**
     * UNKNOWN until a URI is accepted, and never set back afterwards, so a rejected intent leaves
     * the earlier URI and source in place.
     */
    private Source source = Source.UNKNOWN;
    private String uriString;

    private boolean parseFileUri(Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null) {
            final String path = uri.getPath();

            if (path != null && path.endsWith(".hangar")) {
                uriString = uri.toString();
                source = Source.HANGAR;
                return true;
            }
        }
        return false;
    }

    private boolean parseContentUri(Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null) {
            // Content URIs skip the extension check and are accepted whatever their path.
            uriString = uri.toString();
            source = Source.HANGAR;
            return true;
        }
        return false;
    }

    public Source getSource() {
        return source;
    }

    public boolean parseIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String scheme = intent.getScheme();
            if ("file".equals(scheme)) {
                return parseFileUri(intent);
            } else if ("content".equals(scheme)) {
                return parseContentUri(intent);
            }
        }
        return false;
    }

    public String getUri() {
        return uriString;
    }
}
