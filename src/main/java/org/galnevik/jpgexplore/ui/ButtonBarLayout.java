/*
 * Linear layout that hosts button groups and relays their clicks to a single listener as this
 * layout plus the button id. ButtonBuilder produces the groups: subclasses register group builders
 * with addFactory. build() then empties the layout, builds each group with the layout's context,
 * skips null results, and routes each group's clicks back to the layout.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class ButtonBarLayout extends LinearLayout implements ButtonGroupView.OnButtonGroupClickListener {
	private OnButtonClickListener listener;

	public ButtonBarLayout(
		Context context
	) {
		super(context);
		setupView(context);
	}

	public ButtonBarLayout(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
		setupView(context);
	}

	public ButtonBarLayout(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
		setupView(context);
	}

	public ButtonBarLayout(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes
	) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupView(context);
	}

	private void setupView(
		Context context
	) {
	}

	@Override
	public void onButtonClick(
		ButtonGroupView view,
		int buttonId
	) {
		// Read once into a local, so the null check and the call see the same listener.
		OnButtonClickListener l = this.listener;
		if (l != null) {
			l.onButtonClick(this, buttonId);
		}
	}

	public void setOnButtonClickListener(
		OnButtonClickListener listener
	) {
		this.listener = listener;
	}

	/**
	 * Keeps group builders in insertion order, which becomes the child order in the layout.
	 */
	public static class ButtonBuilder {
		private final List<ButtonGroupView.ButtonGroupBuilder> factories = new ArrayList<>();

		protected void clearFactories(

		) {
			factories.clear();
		}

		public void build(
			ButtonBarLayout root
		) {
			// Existing children are removed first, so calling build twice replaces the groups
			// instead of duplicating them; the builder list itself is kept.
			root.removeAllViews();
			for (ButtonGroupView.ButtonGroupBuilder factory : factories) {
				ButtonGroupView view = factory.build(root.getContext());
				// A builder may return null to contribute no view.
				if (view != null) {
					view.setOnButtonClickListener(root);
					root.addView(view);
				}
			}
		}

		protected void addFactory(
			ButtonGroupView.ButtonGroupBuilder factory
		) {
			factories.add(factory);
		}
	}

	public interface OnButtonClickListener {
		void onButtonClick(
			ButtonBarLayout layout,
			int buttonId
		);
	}
}
