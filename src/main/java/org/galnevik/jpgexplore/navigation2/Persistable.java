/*
 * Declares an object whose state round-trips through a Bundle and can also be written to a byte
 * stream.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;

public interface Persistable {
    Bundle get();

    void restoreState(Bundle arguments);

    void writeTo(OutputStream stream) throws IOException;
}
