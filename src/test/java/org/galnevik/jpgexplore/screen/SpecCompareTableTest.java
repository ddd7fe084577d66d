package org.galnevik.jpgexplore.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Hardpoints;
import app.model.Manufacture;
import app.model.Ship;

import com.evrencoskun.tableview.TableView;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.galnevik.jpgexplore.adapter.ShipSpecTableAdapter;
import org.galnevik.jpgexplore.model.ManufacturerInfo;
import org.galnevik.jpgexplore.model.ShipInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The spec comparison table wired as SpecCompareFragment wires it: header taps sort the rows and their headers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecCompareTableTest {
    private static Ship ship(Manufacture maker, int id, double speed) throws Exception {
        ShipInfo.ShipInfoBuilder builder = new ShipInfo.ShipInfoBuilder();
        builder.setId(id);
        builder.setName("Ship " + id);
        builder.setType("Combat");
        builder.setProdStatus(Ship.ProductionStatus.FLIGHT_READY);
        builder.setManufacturer(maker);
        builder.setHardpoints(new Hardpoints.HardpointsBuilder().build());
        builder.putValue(0, speed);
        return builder.build();
    }

    private static RecyclerView recycler(ViewGroup group, int index) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && index-- == 0) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && !(child instanceof RecyclerView)) {
                RecyclerView found = recycler((ViewGroup) child, index);
                if (found != null) {
                    return found;
                }
                index -= countRecyclers((ViewGroup) child);
            }
        }
        return null;
    }

    private static int countRecyclers(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            count += child instanceof RecyclerView ? 1 : child instanceof ViewGroup ? countRecyclers((ViewGroup) child) : 0;
        }
        return count;
    }

    @Test
    public void columnHeaderTapSortsRowsBothWays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManufacturerInfo.ManufacturerInfoBuilder makerBuilder = new ManufacturerInfo.ManufacturerInfoBuilder();
        makerBuilder.setId(7);
        makerBuilder.setName("Maker");
        makerBuilder.setCode("MK");
        makerBuilder.setIconUrl(new URL("https://example.invalid/mk.png"));
        Manufacture maker = makerBuilder.build();

        SpecCompareFragment fragment = new SpecCompareFragment();
        fragment.tableView = new TableView(activity);
        fragment.adapter = new ShipSpecTableAdapter(activity);
        fragment.tableView.setAdapter(fragment.adapter);
        fragment.tableView.setTableViewListener(new TableSortListener(fragment));
        activity.setContentView(fragment.tableView);
        fragment.adapter.setShips(Arrays.asList(ship(maker, 1, 30.0), ship(maker, 2, 10.0), ship(maker, 3, 20.0)));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView columnHeaders = recycler(fragment.tableView, 0);
        RecyclerView rowHeaders = recycler(fragment.tableView, 1);

        columnHeaders.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2, 3, 1), fragment.adapter.getShipIds());

        columnHeaders.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 3, 2), fragment.adapter.getShipIds());
        assertEquals("Ship 1", ((android.widget.TextView) rowHeaders.getChildAt(0).findViewById(org.galnevik.jpgexplore.R.id.ship_name)).getText().toString());
    }
}
