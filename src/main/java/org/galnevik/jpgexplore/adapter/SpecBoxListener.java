/*
 * Callback for clicks on a hardpoint spec box, giving the row position, the component, and whether
 * the click was long.
 */
package org.galnevik.jpgexplore.adapter;

import app.model.ShipComponent;
import org.galnevik.jpgexplore.ui.SpecBoxView;

public interface SpecBoxListener {
    void onSpecBoxClick(SpecBoxView view, int which, ShipComponent componentInfo, boolean longClick);
}
