/*
 * Header bar with a title, an info line and a filter text field, inflated into a horizontal
 * layout. scheduleFilterChange debounces filter text by cancelling any pending callback and
 * posting a new one 100 ms later. Only the last text of a burst reaches the filter listener. Text
 * changes reach the watcher only after addFilterWatcher, and close detaches the watcher, the
 * header click listener, pending callbacks and the filter listener.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Closeable;

import org.galnevik.jpgexplore.R;

public final class ItemsFilterBar extends LinearLayout implements Closeable {
	private final TextWatcher filterWatcher;
	/**
	 * Uses the looper of the constructing thread; scheduleFilterChange delays delivery through it.
	 */
	private final Handler handler;

	private TextView headerView;
	private TextView infoView;
	EditText filterEditText;
	OnFilterChangeListener filterListener;

	public ItemsFilterBar(
		Context context
	) {
		super(context);
		this.filterWatcher = new FilterWatcher(this);
		this.handler = new Handler();
		setupView(context);
	}

	public ItemsFilterBar(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
		this.filterWatcher = new FilterWatcher(this);
		this.handler = new Handler();
		setupView(context);
	}

	public ItemsFilterBar(
		Context context,
		AttributeSet attrs,
		int defStyle
	) {
		super(context, attrs, defStyle);
		this.filterWatcher = new FilterWatcher(this);
		this.handler = new Handler();
		setupView(context);
	}

	public ItemsFilterBar(
		Context context,
		AttributeSet attrs,
		int defStyle,
		int defStyleRes
	) {
		super(context, attrs, defStyle, defStyleRes);
		this.filterWatcher = new FilterWatcher(this);
		this.handler = new Handler();
		setupView(context);
	}

	final void scheduleFilterChange(
		String filter
	) {
		// Clearing all queued callbacks first means only the latest text is delivered; edits at 0,
		// 50 and 120 ms give one delivery at 220 ms carrying the last text.
		handler.removeCallbacksAndMessages(null);
		// With no listener the pending callback is still cancelled, but nothing new is posted.
		if (null != filterListener) {
			handler.postDelayed(new FilterTextRunnable(this, filter), 100L);
		}
	}

	private void setupView(
		Context context
	) {
		setOrientation(HORIZONTAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Inflating with this as root attaches the content here, so the views are looked up from
		// this layout.
		View root = LayoutInflater.from(context).inflate(R.layout.list_with_filter_bar_layout, this);
		headerView = root.findViewById(R.id.list_header);
		infoView = root.findViewById(R.id.list_info);
		filterEditText = root.findViewById(R.id.list_filter);
	}

	@Override
	public void close(

	) {
		// The watcher is removed first so no new callback is scheduled while the queue is being
		// emptied.
		filterEditText.removeTextChangedListener(filterWatcher);
		headerView.setOnClickListener(null);
		handler.removeCallbacksAndMessages(null);
		filterListener = null;
	}

	public void addFilterWatcher(

	) {
		// Filtering stays inactive until this is called; calling it twice registers the same
		// watcher twice.
		filterEditText.addTextChangedListener(filterWatcher);
	}

	public void setFilterHintText(
		int stringId
	) {
		filterEditText.setHint(stringId);
	}

	public void setFilterText(
		String text
	) {
		filterEditText.setText(text);
	}

	public void setFilterVisible(
		boolean visible
	) {
		filterEditText.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setHeaderInfoText(
		int stringId
	) {
		infoView.setText(stringId);
	}

	public void setHeaderInfoText(
		String text
	) {
		infoView.setText(text);
	}

	public void setHeaderText(
		int stringId
	) {
		headerView.setText(stringId);
	}

	public void setHeaderText(
		String text
	) {
		headerView.setText(text);
	}

	public void setOnFilterChangeListener(
		OnFilterChangeListener listener
	) {
		filterListener = listener;
	}

	public void setOnHeaderTextClickListener(
		View.OnClickListener listener
	) {
		headerView.setOnClickListener(listener);
	}

	public interface OnFilterChangeListener {
		void onFilterChanged(
			String filter
		);
	}
}
