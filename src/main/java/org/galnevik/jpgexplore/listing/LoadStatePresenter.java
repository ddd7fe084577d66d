/*
 * Tracks whether a result list is loading, loaded or failed, and mirrors that state to an optional
 * callback. Results and saved state are passed to the upgrade-path adapter. A loader is attached
 * with setLoader, its results arrive through onResult, and saveState and restoreState carry the
 * state across bundle saves. release closes the loader and drops the callback, after which no
 * further notifications are sent.
 */
package org.galnevik.jpgexplore.listing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.callback.Cancelable;
import app.callback.ResultListener;
import app.model.UpgradePathList;

import org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter;

public final class LoadStatePresenter implements ResultListener {
    private static final String TAG;
    private Cancelable loader;
    private final UpgradePathAdapter controller;
    private LoadState state;
    private Callback callback;

    public LoadStatePresenter(UpgradePathAdapter controller) {
        this.state = LoadState.LOADING;
        this.controller = controller;
    }

    private void setState(LoadState state) {
        // The callback is called only on an actual change, so a repeated result with the same
        // outcome does not notify again.
        if (this.state != state) {
            this.state = state;
            this.notifyState();
        }

    }

    private void notifyState() {
        if (this.callback != null) {
            // LOAD_FAILED falls to the default branch and shows the error.
            switch(this.state) {
                case LOADING:
                    this.callback.showLoading();
                    break;
                case LOAD_COMPLETE:
                    this.callback.showContent();
                    break;
                default:
                    this.callback.showError();
            }
        }

    }

    public void cancelLoad() {
        if (this.loader != null) {
            this.loader.cancel();
        }

    }

    public void restoreState(Context context, Bundle bundle, boolean skipState) {
        this.state = LoadState.LOADING;
        if (!skipState && bundle != null) {
            try {
                // An unknown saved name is logged and leaves the state at LOADING.
                this.state = LoadState.valueOf(bundle.getString("state", this.state.toString()));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid previous state: ", e);
            }
        }

        // With a loader, a LOADING state calls isAlive; if that returns false, the list is cleared
        // and the state becomes LOAD_FAILED. Without a loader, LOADING becomes LOAD_COMPLETE; for
        // example, a saved LOADING with no loader ends as complete.
        if (this.loader != null) {
            if (this.state == LoadState.LOADING && !this.loader.isAlive()) {
                this.controller.setItemList((UpgradePathList)null);
                this.state = LoadState.LOAD_FAILED;
            }
        } else if (this.state == LoadState.LOADING) {
            this.state = LoadState.LOAD_COMPLETE;
        }

        if (bundle != null) {
            // The adapter is reinitialized from the bundle only when saved state is used and
            // loading is over. Its restoreState runs for any non-null bundle.
            if (!skipState && this.state != LoadState.LOADING) {
                this.controller.initialize(context, bundle);
            }

            this.controller.restoreState(bundle);
        }

        // Unlike setState, this notifies even when the state is unchanged.
        this.notifyState();
    }

    public void saveState(Bundle bundle, boolean skipState) {
        this.controller.saveState(bundle);
        // Written only when skipState is false, which matches restoreState ignoring the saved
        // state in that case.
        if (!skipState) {
            bundle.putString("state", this.state.toString());
            this.controller.applyPreferences(bundle);
        }

    }

    public void setLoader(Cancelable loader) {
        this.loader = loader;
    }

    @Override
    public void onResult(UpgradePathList items, boolean out) {
        this.controller.setItemList(items);
        // The list is handed to the adapter first in either case. out true maps to complete and
        // false to failed.
        this.setState(out ? LoadState.LOAD_COMPLETE : LoadState.LOAD_FAILED);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void release() {
        if (this.loader != null) {
            this.loader.close();
            this.loader = null;
        }

        this.callback = null;
    }

    public LoadState getState() {
        return this.state;
    }

    static {
        TAG = "j";
    }

    public interface Callback {
        void showContent();

        void showLoading();

        void showError();
    }

    public enum LoadState {
        LOADING,
        LOAD_COMPLETE,
        LOAD_FAILED
    }
}
