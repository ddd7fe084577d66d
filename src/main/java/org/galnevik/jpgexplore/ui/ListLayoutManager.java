/*
 * Linear layout manager that recycles its children when it is detached from its RecyclerView,
 * configured the same way by both constructors.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ListLayoutManager extends LinearLayoutManager {
	public ListLayoutManager(
		Context context
	) {
		super(context);
		configure();
	}

	public ListLayoutManager(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes
	) {
		super(context, attrs, defStyleAttr, defStyleRes);
		configure();
	}

	private void configure(

	) {
		setRecycleChildrenOnDetach(true);
	}
}
