/*
 * Opens a location string as an input stream by parsing it into a Uri and resolving it through the
 * context's ContentResolver.
 */
package org.galnevik.jpgexplore.platform;

import android.content.Context;
import android.net.Uri;

import app.util.StreamOpener;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ContentUriOpener implements StreamOpener {

    private final Context context;

    public ContentUriOpener(Context context) {
        this.context = context;
    }

    @Override
    public InputStream open(String location) {
        try {
            return context.getContentResolver().openInputStream(Uri.parse(location));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
