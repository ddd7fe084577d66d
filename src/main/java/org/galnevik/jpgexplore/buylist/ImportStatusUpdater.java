/*
 * Runnable that applies an import enable result to an ImportDataFragment: success shows the
 * returned code with the status hidden, and failure returns to the disabled look with the enable
 * error shown. It changes the fragment's views directly, so it has to run on the thread that owns
 * those views.
 */
package org.galnevik.jpgexplore.buylist;

import android.view.View;
import android.widget.TextView;

import org.galnevik.jpgexplore.R;

import app.model.AccessCode;

class ImportStatusUpdater implements Runnable {
	final ImportDataFragment owner;
	final boolean enabled;
	final AccessCode password;

	ImportStatusUpdater(ImportDataFragment fragment, boolean enabled, AccessCode code) {
		owner = fragment;
		this.enabled = enabled;
		password = code;
	}

	@Override
	public void run() {
		if (enabled) {
			owner.showGeneratedPassword(password);
			owner.statusView.setVisibility(View.GONE);
		} else {
			owner.showDisabledState();
			owner.statusView.setText(R.string.import_error_enable);
			owner.statusView.setVisibility(View.VISIBLE);
		}
	}
}
