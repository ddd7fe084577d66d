/*
 * RecyclerView without item change animations that saves and restores its scroll position in a
 * Bundle under the key "scrollPos". The saved position is the first completely visible item of its
 * linear layout manager.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public final class ListRecyclerView extends RecyclerView {
	public ListRecyclerView(
		Context context
	) {
		super(context);
		disableItemChangeAnimations();
	}

	public ListRecyclerView(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
		disableItemChangeAnimations();
	}

	public ListRecyclerView(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
		disableItemChangeAnimations();
	}

	private void disableItemChangeAnimations(

	) {
		// Only a SimpleItemAnimator exposes this switch; any other animator is left as it is.
		if (getItemAnimator() instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
		}
	}

	public void restoreState(
		Bundle state
	) {
		// -1 stands for no saved position, so nothing is scrolled.
		if (state.getInt("scrollPos", -1) != -1) {
			scrollToPosition(state.getInt("scrollPos"));
		}
	}

	public void saveState(
		Bundle state
	) {
		int scrollPos = getFirstCompletelyVisibleItem();
		// When no item is fully visible or no layout manager is set, nothing is stored, and a
		// later restore leaves the scroll as it is.
		if (scrollPos != -1) {
			state.putInt("scrollPos", scrollPos);
		}
	}

	public int getFirstCompletelyVisibleItem(

	) {
		// The cast requires a LinearLayoutManager or a subclass such as ListLayoutManager.
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		if (layoutManager != null) {
			return layoutManager.findFirstCompletelyVisibleItemPosition();
		}
		return -1;
	}
}
