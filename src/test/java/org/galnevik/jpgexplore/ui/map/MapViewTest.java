package org.galnevik.jpgexplore.ui.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.screen.MapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The deck map as MapFragment inflates it: rooms are found by name, and a tap inverts the tapped room's colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappedRoomIsFoundAndRecoloured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = new MapFragment().onCreateView(LayoutInflater.from(activity), null, null);
        MapView map = root.findViewById(R.id.ship_map_view);
        assertEquals(1, map.getLevelCount());
        // 800x400 shows the 400x200 viewport at twice its size.
        map.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 800, 400);
        b.b.a_2 bridge = map.a("bridge");
        b.b.a_2 seat = map.a("pilot_seat");
        int bridgeColor = bridge.a();
        int seatColor = seat.a();

        tap(map, 620, 200);
        assertEquals(bridgeColor ^ 0x00FFFFFF, bridge.a());
        assertEquals(0xFF, bridge.a() >>> 24);
        // The seat lies on the bridge: only the topmost path takes the tap.
        tap(map, 660, 200);
        assertEquals(seatColor ^ 0x00FFFFFF, seat.a());
        assertEquals(bridgeColor ^ 0x00FFFFFF, bridge.a());
    }
}
