package org.galnevik.jpgexplore.ui.map;

/**
 * MapView installs this as its path click listener during init.
 */
class MapPathClickListener implements b.b.b.a_2 {
    final MapView view;

    MapPathClickListener(MapView view) {
        this.view = view;
    }

    @Override
    public void a(b.b.a_2 path) {
        view.c();

        // Only the RGB bits are inverted: the fill is ARGB, and flipping alpha would hide the room.
        path.a(path.a() ^ 0x00FFFFFF);
        path.a(false);

        view.d();
    }
}
