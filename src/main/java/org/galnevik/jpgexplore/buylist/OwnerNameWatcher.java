package org.galnevik.jpgexplore.buylist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the overwrite box of the import screen on every edit of the owner name.
 */
final class OwnerNameWatcher implements TextWatcher {
    final HangarImportFragment fragment;

    OwnerNameWatcher(HangarImportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updateCheckboxState();
    }
}
