/*
 * Carries a filter string to the ItemsFilterBar's listener when run later. If the bar has no
 * listener at run time, nothing happens.
 */
package org.galnevik.jpgexplore.ui;

class FilterTextRunnable implements Runnable {
	final ItemsFilterBar filterBar;
	final String text;

	FilterTextRunnable(ItemsFilterBar filterBar, String text) {
		this.filterBar = filterBar;
		this.text = text;
	}

	@Override
	public void run() {
		if (filterBar.filterListener != null) {
			filterBar.filterListener.onFilterChanged(text);
		}
	}
}
