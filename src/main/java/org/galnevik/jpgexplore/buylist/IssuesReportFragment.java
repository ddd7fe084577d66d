/*
 * Lists the issues recorded by the last synchronisation in a vertical list with dividers.
 * onViewReady takes the SyncController from the app component, connects the adapter and layout
 * manager to the recycler view, and fills the adapter from the sync result's components and tier.
 * Nothing else in the class updates the adapter.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.hangar.cache.SyncController;
import app.model.Loadout;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.list.adapter.IssueListAdapter;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

public final class IssuesReportFragment extends HelpTipFragment {
    public static final FragmentFactory FACTORY = new IssuesFragmentFactory();

    /**
     * Created together with the fragment, so it already exists when onViewReady attaches it to the
     * list.
     */
    private final IssueListAdapter adapter = new IssueListAdapter();

    private SyncController reportSource;
    private ListRecyclerView issuesList;

    // create the view used by this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_issues_report_fragment, parent, false);
    }

    // view is ready for interaction
    @Override
    public void onViewReady(Context context, View root, Bundle args) {
        super.onViewReady(context, root, args);
        AppComponent component = AppComponentImpl.get(context);
        reportSource = component.getSyncController();

        issuesList = root.findViewById(R.id.issues_list_recycler_view);
        issuesList.setLayoutManager(new ListLayoutManager(context));
        issuesList.setAdapter(adapter);
        DividerItemDecoration decoration = new DividerItemDecoration(context, RecyclerView.VERTICAL);
        issuesList.addItemDecoration(decoration);

        // show the issues of the last sync, if there is a report
        Loadout settings = reportSource.getSyncResult();
        // With no sync result no issues are passed to the adapter.
        if (settings != null) {
            adapter.setIssues(settings.getComponents(), settings.getTier());
        }
    }

    @Override
    public boolean onSaveState(Bundle args) {
        super.onSaveState(args);
        // Returns false where the other fragments here return true; this screen writes nothing of
        // its own, because its list is read from the sync controller each time the view is ready.
        return false;
    }

    // cleanup the view used by this fragment
    @Override
    public void onClose() {
        super.onClose();
    }
}
