package org.galnevik.jpgexplore.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands each edit of the filter field to the bar, which delivers it after the text settles.
 */
class FilterWatcher implements TextWatcher {
	final ItemsFilterBar filterBar;

	FilterWatcher(ItemsFilterBar filterBar) {
		this.filterBar = filterBar;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		filterBar.scheduleFilterChange(s.toString());
	}
}
