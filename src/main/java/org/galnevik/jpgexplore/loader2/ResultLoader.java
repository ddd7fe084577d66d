/*
 * Runs a batch search over a list of upgrade paths and reports the merged results to a listener
 * that is held only weakly. Callers set the search options and the paths first. isAlive then
 * builds a batch loader from the app component's stores and starts it, and onLoaded gathers every
 * completed result list. cancel stops pending work, while close also detaches this object as
 * listener and clears the loader's data.
 */
package org.galnevik.jpgexplore.loader2;

import app.callback.Cancelable;
import app.callback.ResultListener;
import app.model.UpgradePath;
import app.model.UpgradePathList;
import app.search.BatchLoader;
import app.search.ranking.Result;
import app.search.ranking.SearchOptions;
import app.search.ranking.TopResults;

import com.google.j2objc.annotations.Weak;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.platform.MainThreadExecutor;

public final class ResultLoader implements Cancelable, BatchLoader.LoadListener {
    private final WeakReference<ResultListener> callbackRef;
    private final AppComponent dataSource;
    private SearchOptions listener;
    private List<UpgradePath> items;
    private BatchLoader currentTask;

    public ResultLoader(@Weak ResultListener callback, AppComponent dataSource) {
        // Because the listener is held weakly, results arriving after it has been collected are
        // dropped without a call.
        this.callbackRef = new WeakReference<ResultListener>(callback);
        this.dataSource = dataSource;
    }

    public void setFilter(SearchOptions listener) {
        this.listener = listener;
    }

    public void setItems(List<UpgradePath> items) {
        this.items = items;
    }

    @Override
    public void onLoaded(Map<UpgradePath, TopResults> completed, Map<UpgradePath, Integer> failed) {
        ArrayList<Result> newItems = new ArrayList<>();
        for (TopResults result : completed.values()) {
            newItems.addAll(result.getItems());
        }

        ResultListener callback = this.callbackRef.get();
        if (callback != null) {
            // All completed results are merged into one list. The flag is true when nothing
            // failed; for example, 3 done and 1 failed gives false, and so does 0 done and 1 failed.
            callback.onResult(new UpgradePathList(newItems), failed.isEmpty());
        }

    }

    @Override
    public boolean isAlive() {
        // Without options, no loader is created and false is returned. Each call with options
        // creates and starts a fresh batch loader, which replaces any earlier one.
        if (this.listener == null) {
            return false;
        } else {
            this.currentTask = this.dataSource.getAssetLoader().createBatchLoader(this.dataSource.getShipCollection(), this.dataSource.getHangarItemStore(), this.dataSource.getDefaultHangarStore(), new MainThreadExecutor(), this.listener);
            this.currentTask.setListener(this);
            if (!this.currentTask.startLoading(this.items)) {
                // When starting fails, the listener is detached and the task discarded, so a later
                // cancel or close has nothing to act on.
                this.currentTask.setListener((BatchLoader.LoadListener)null);
                this.currentTask = null;
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void cancel() {
        if (this.currentTask != null) {
            this.currentTask.cancelPending(true);
            this.currentTask = null;
        }

    }

    @Override
    public void close() {
        if (this.currentTask != null) {
            this.currentTask.setListener((BatchLoader.LoadListener)null);
            this.currentTask.clearAll(true);
            this.currentTask = null;
        }

    }
}
