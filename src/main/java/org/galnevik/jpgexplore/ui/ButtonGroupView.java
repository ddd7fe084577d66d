/*
 * Builds a titled group of buttons inside a flex container and reports which button was tapped,
 * using the integer id stored in that button's tag. ButtonGroupBuilder collects button texts keyed
 * by id, as either string resource ids or plain strings. Its build method then creates the view,
 * adds one button per entry in ascending id order and sets each text. Button clicks go through
 * onClick to a weakly held listener, so the group does not keep that listener alive.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;

import org.galnevik.jpgexplore.R;

public final class ButtonGroupView extends LinearLayout implements View.OnClickListener {
	private FlexboxLayout buttonsContainer;
	private TextView groupNameView;
	/**
	 * Held weakly, so a listener referenced only here can be collected, after which clicks are
	 * silently dropped.
	 */
	private WeakReference<OnButtonGroupClickListener> buttonClickListener;

	public ButtonGroupView(Context context) {
		super(context);
		setupView(context);
	}

	private void setupView(Context context) {
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The group registers itself as its own click listener, and onClick filters out these
		// clicks on the container.
		setOnClickListener(this);

		// Inflating with this as root attaches the layout's children directly to the group, so the
		// name and container views are looked up from it.
		final View containerView = LayoutInflater.from(context).inflate(R.layout.flex_button_group_layout, this);
		groupNameView = containerView.findViewById(R.id.group_name);
		buttonsContainer = containerView.findViewById(R.id.group_buttons_container);
	}

	public Button createButton(int layoutId, int buttonId) {
		final Button button = (Button) LayoutInflater.from(getContext()).inflate(layoutId, buttonsContainer, false);
		// The id is boxed into the tag as an Integer, and onClick casts it back. Only buttons made
		// here and the group itself carry this listener.
		button.setTag(buttonId);
		button.setOnClickListener(this);
		buttonsContainer.addView(button);
		return button;
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == this) { // Intentionally ignore click on the group view itself
			return;
		}

		if (buttonClickListener != null) {
			final OnButtonGroupClickListener listener = buttonClickListener.get();
			if (listener != null) {
				listener.onButtonClick(this, (Integer) clickedView.getTag());
			}
		}
	}

	public void setGroupNameText(int textResId) {
		groupNameView.setText(textResId);
	}

	public void setGroupNameText(String groupName) {
		groupNameView.setText(groupName);
	}

	public void setGroupNameVisible(boolean visible) {
		groupNameView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnButtonClickListener(OnButtonGroupClickListener clickListener) {
		buttonClickListener = new WeakReference<>(clickListener);
	}

	public interface OnButtonGroupClickListener {
		void onButtonClick(ButtonGroupView groupView, int buttonId);
	}

	/**
	 * Subclasses can override isButtonVisible to filter buttons and onPrepare to fill in buttons
	 * just before build runs.
	 */
	public static class ButtonGroupBuilder {
		private int buttonLayout;
		/**
		 * Maps each button id to its text, stored as an Integer string resource or a String.
		 * SparseArray keeps keys in ascending order, which sets the button order, and setting the
		 * same id again replaces its text.
		 */
		private final SparseArray<Object> buttons = new SparseArray<>();
		private String groupName;
		private int groupNameResource;

		public final void setButtonTextRes(int buttonId, int textRes) {
			if (isButtonVisible(buttonId)) {
				buttons.put(buttonId, textRes);
			}
		}

		public final void setButtonFormattedTextRes(
			int buttonId,
			Resources resources,
			int formatTextRes,
			int formatArgRes) {
			if (isButtonVisible(buttonId)) {
				// The argument resource is resolved to a string first and then substituted into
				// the format resource. For example, a format of "Sort by %s" with an argument of
				// "Name" gives "Sort by Name".
				final String formatText = resources.getString(formatArgRes);
				buttons.put(buttonId, resources.getString(formatTextRes, formatText));
			}
		}

		public final void setButtonFormattedText(
			int buttonId,
			Resources resources,
			int formatTextRes,
			String argText) {
			if (isButtonVisible(buttonId)) {
				buttons.put(buttonId, resources.getString(formatTextRes, argText));
			}
		}

		public final void setButtonText(int buttonId, String text) {
			if (isButtonVisible(buttonId)) {
				buttons.put(buttonId, text);
			}
		}

		/**
		 * Hook run at the start of build, before the emptiness check, so it can still add or
		 * remove buttons.
		 */
		public void onPrepare(Context context) {}

		public final void removeButton(int buttonId) {
			buttons.remove(buttonId);
		}

		public final void setButtonLayout(int layoutResId) {
			buttonLayout = layoutResId;
		}

		/**
		 * The name and the name resource exclude each other: setting one clears the other, and
		 * build prefers a nonzero resource.
		 */
		public final void setGroupName(String name) {
			groupName = name;
			groupNameResource = 0;
		}

		public final void setGroupNameResource(int resourceId) {
			groupNameResource = resourceId;
			groupName = null;
		}

		/**
		 * Every text setter consults this, so returning false for an id keeps that id out of the
		 * group. removeButton does not consult it.
		 */
		public boolean isButtonVisible(int buttonId) {
			return true;
		}

		public ButtonGroupView build(Context context) {
			onPrepare(context);
			// With no buttons or no layout there is nothing to inflate, so the caller gets null
			// instead of an empty group.
			if (buttons.size() == 0 || buttonLayout == 0) {
				return null;
			}

			final ButtonGroupView buttonGroup = new ButtonGroupView(context);
			// A resource name leaves the name view's visibility untouched. Only the string branch
			// hides the name view, and only when the name is null.
			if (groupNameResource != 0) {
				buttonGroup.setGroupNameText(groupNameResource);
			}
			else {
				buttonGroup.setGroupNameText(groupName);
				buttonGroup.setGroupNameVisible(groupName != null);
			}

			for (int index = 0; index < buttons.size(); index++) {
				final Button button = buttonGroup.createButton(buttonLayout, buttons.keyAt(index));
				final Object textValue = buttons.valueAt(index);
				// Integers are treated as string resource ids, and any other value is cast to
				// String.
				if (textValue instanceof Integer) {
					button.setText((Integer) textValue);
				}
				else {
					button.setText((String) textValue);
				}
			}

			return buttonGroup;
		}
	}
}
