/*
 * Base fragment that links itself to a navigation entry through an integer id kept in its
 * arguments. setArguments makes sure the arguments carry an id. onViewCreated reads that id and
 * hands the entry's saved Bundle from getStore to onViewReady. saveState asks onSaveState to fill
 * a fresh Bundle and stores it in that entry, on both onSaveInstanceState and onDestroyView. The
 * framework callbacks are final, so subclasses hook in through onViewReady, onSaveState and
 * onClose.
 */
package org.galnevik.jpgexplore.navigation2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class ManagedFragment extends Fragment {
    /**
     * -1 until an id is taken from the arguments.
     */
    private int mFragmentId = -1;

    private Persistable getState() {
        return getStore().getEntryAt(mFragmentId);
    }

    private Bundle getStateBundle() {
        Persistable state = getState();
        return state != null ? state.get() : null;
    }

    private void readFragmentId() {
        // The id is read only once; a value that is already set is kept.
        if (mFragmentId == -1) {
            FragmentArgs fragmentArgs = FragmentArgs.fromBundle(getArguments());
            if (fragmentArgs != null) {
                mFragmentId = fragmentArgs.getId();
            } else {
                mFragmentId = -1;
            }
        }
    }

    public void onViewReady(Context context, View view, Bundle state) {
    }

    public boolean onSaveState(Bundle state) {
        return false;
    }

    public abstract Navigator getStore();

    public final int getFragmentId() {
        return mFragmentId;
    }

    public void onClose() {
    }

    public final boolean saveState() {
        Persistable state = getState();
        if (state != null) {
            Bundle savedData = new Bundle();
            boolean saved = onSaveState(savedData);
            // The stored bundle is replaced by whatever onSaveState wrote, even when it returns
            // false.
            state.restoreState(savedData);
            return saved;
        } else {
            return false;
        }
    }

    @Override
    public final void onDestroyView() {
        // State is saved before onClose, so a subclass can still record data that its onClose
        // clears.
        saveState();
        onClose();

        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        readFragmentId();

        super.onViewCreated(view, savedInstanceState);

        onViewReady(getContext(), view, getStateBundle());
    }

    @Override
    public final void setArguments(Bundle args) {
        if (args != null) {
            FragmentArgs fragmentArgs = FragmentArgs.fromBundle(args);
            int fragmentId = fragmentArgs.getId();
            if (fragmentId != -1) {
                // An id this fragment already holds wins over the one in the new arguments.
                if (mFragmentId == -1) {
                    mFragmentId = fragmentId;
                }
            } else {
                // Arguments without an id get the current one, which may still be -1. FragmentArgs
                // wraps the given bundle, so this writes into args itself.
                fragmentArgs.setId(mFragmentId);
                args = fragmentArgs.getArguments();
            }
        } else {
            // With no arguments at all, a fresh bundle is made so the id still gets recorded.
            FragmentArgs params = FragmentArgs.create();
            params.setId(mFragmentId);
            args = params.getArguments();
        }

        super.setArguments(args);
    }
}
