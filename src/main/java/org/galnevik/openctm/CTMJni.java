/*
 * Declares the static native entry points into the openctm library and loads that library lazily.
 * CTMContext calls ensureLibraryLoaded before newContext, and the other calls work on the handle
 * that newContext returns.
 */
package org.galnevik.openctm;

import java.nio.ByteBuffer;

class CTMJni {
    /**
     * 0 means loading has not been tried, 1 means it succeeded and -1 means it failed; a failure
     * is remembered, so later calls return false without retrying.
     */
    private static int libraryState;

    /**
     * Synchronizing on the class makes concurrent first calls attempt the load only once.
     */
    static boolean ensureLibraryLoaded() {
        synchronized (CTMJni.class) {
            if (libraryState == 0)
                try {
                    System.loadLibrary("openctm");
                    libraryState = 1;
                } catch (UnsatisfiedLinkError error) {
                    libraryState = -1;
                }

            return libraryState == 1;
        }
    }

    static native long newContext(int mode);
    static native void freeContext(long context);
    static native int getError(long context);
    static native String getErrorString(int error);
    static native void loadFromFile(long context, String fileName);
    static native void setMaxMemoryUsage(long context, int amount);
    static native int getInteger(long context, int property);
    static native float calcRadius(long context);
    static native void generateNormals(long context);
    static native ByteBuffer getDirectIntegerArray(long context, int property, int size);
    static native ByteBuffer getDirectFloatArray(long context, int property, int size);
    static native String getAttribMapString(long context, int attribMap, int property);
    static native float getAttribMapFloat(long context, int attribMap, int property);
}
