/*
 * Owns a native context handle from the JNI layer and frees it at most once, through close or
 * finalization. The constructor loads the native library first and treats a zero handle as
 * allocation failure. The copy constructor moves ownership by zeroing the source, so closing the
 * source afterwards frees nothing.
 */
package org.galnevik.openctm;

import java.io.Closeable;

class CTMContext implements Closeable {
    private long handle;

    CTMContext(int mode) throws InternalException, OutOfMemoryException {
        if (!CTMJni.ensureLibraryLoaded())
            throw new InternalException("failed load library");

        handle = CTMJni.newContext(mode);
        if(handle == 0)
            throw new OutOfMemoryException(false, "create context");
    }

    CTMContext(CTMContext context) {
        handle = context.handle;
        context.handle = 0;
    }

    public static CTMContext move(CTMContext context) {
        return context != null ? new CTMContext(context) : null;
    }

    @Override
    public void close() {
        if (handle != 0) {
            CTMJni.freeContext(handle);
            handle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    long getHandle() {
        return handle;
    }
}
