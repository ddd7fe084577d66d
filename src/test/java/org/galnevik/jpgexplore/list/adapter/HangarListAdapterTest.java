package org.galnevik.jpgexplore.list.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.SelectionPanelUpdater;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hangar list: rows follow the text filter, check mode checks only visible rows, toggles report by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HangarListAdapterTest {
    @Test
    public void filteredRowsAreCheckedAndToggledByName() {
        Context context = RuntimeEnvironment.getApplication();
        HangarListAdapter adapter = new HangarListAdapter();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        List<String> searchable = new ArrayList<>();
        adapter.setSearchableListener((name, on) -> searchable.add(name + "=" + on));

        adapter.setHangars(Set.of("Beta", "alpine", "Alpha"), Set.of("Alpha"), Set.of());
        adapter.applyFilter("AL");
        adapter.setCheckMode(true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, adapter.getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.hangar_name)).getText().toString());
        CheckBox box = first.findViewById(R.id.hangar_checked);
        assertEquals(View.VISIBLE, box.getVisibility());
        first.findViewById(R.id.hangar_searchable).performClick();
        assertEquals(List.of("Alpha=true"), searchable);

        adapter.checkAll(true);
        assertEquals(List.of("Alpha", "alpine"), new ArrayList<>(adapter.getCheckedNames()));
        SelectedInfoPanel panel = new SelectedInfoPanel(context);
        SelectionPanelUpdater.updatePanel(panel, adapter);
        assertEquals("2/3", ((TextView) panel.findViewById(R.id.selected_count)).getText().toString());
    }
}
