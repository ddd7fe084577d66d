/*
 * Declares a navigation entry carrying an id, an integer state and an argument bundle, with a
 * nested builder that can fail on format.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

public interface NavEntry {
    int getId();

    void setId(int value);

    boolean matches(NavEntry entry);

    Bundle getArguments();

    void setState(int value);

    int getState();

    void destroy();

    interface Tag {
        NavEntry build() throws app.util.FormatException;
    }
}
