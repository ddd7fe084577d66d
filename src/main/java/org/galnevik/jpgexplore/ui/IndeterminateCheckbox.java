/*
 * Image-based checkbox whose integer state is shown as the drawable's image level. It is tinted
 * with the accent color when enabled and the disabled color otherwise. Clicks go to a separate
 * listener object. setState updates the state and level but notifies the listener only for changes
 * flagged as coming from the user. The state survives view recreation through a custom SavedState
 * parcel.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import org.galnevik.jpgexplore.R;

public final class IndeterminateCheckbox extends AppCompatImageView {
	private final View.OnClickListener clickListener = new IndeterminateCheckboxClickListener(this);

	/**
	 * Starts at 0, which init shows as image level 0.
	 */
	int state = 0;
	private OnCheckedChangeListener listener;

	public IndeterminateCheckbox(
		Context context
	) {
		super(context);
		init();
	}

	public IndeterminateCheckbox(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
		init();
	}

	public IndeterminateCheckbox(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(

	) {
		updateLevel();
		updateTint();
		setOnClickListener(clickListener);
	}

	private void updateTint(

	) {
		boolean enabled = isEnabled();
		setColorFilter(enabled ? this.getResources().getColor(R.color.colorAccent) : this.getResources().getColor(R.color.btn_disabled));
	}

	private void updateLevel(

	) {
		this.setImageLevel(this.state);
	}

	public void setState(
		int state,
		boolean fromUser
	) {
		// Setting the current state again does nothing: no listener call and no level refresh.
		if (this.state != state) {
			this.state = state;
			// Programmatic changes (fromUser false) update the image silently.
			if (fromUser) {
				OnCheckedChangeListener l = this.listener;
				if (l != null) {
					l.onCheckedChanged(this, state);
				}
			}
			updateLevel();
		}
	}

	public int getState(

	) {
		return this.state;
	}

	@Override
	public void onRestoreInstanceState(
		Parcelable state
	) {
		IndeterminateCheckbox.SavedState ss = (IndeterminateCheckbox.SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());
		// The restored state bypasses setState, so no listener fires on restore.
		this.state = ss.state;
		updateLevel();
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState(

	) {
		Parcelable superState = super.onSaveInstanceState();
		IndeterminateCheckbox.SavedState ss = new IndeterminateCheckbox.SavedState(superState);

		ss.state = state;
		return ss;
	}

	@Override
	public void setEnabled(
		boolean enabled
	) {
		boolean old = isEnabled();
		// The tint is refreshed only when the enabled flag really changes.
		if (old != enabled) {
			super.setEnabled(enabled);
			updateTint();
		}
	}

	public void setOnCheckedChangeListener(
		OnCheckedChangeListener listener
	) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(
			IndeterminateCheckbox box,
			int state
		);
	}

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new IndeterminateCheckboxStateCreator();

		int state;

		/**
		 * Reads fields in the order writeToParcel wrote them: superclass data first, then state.
		 */
		SavedState(
			Parcel input
		) {
			super(input);
			state = input.readInt();
		}

		SavedState(
			Parcelable superState
		) {
			super(superState);
		}

		@Override
		public String toString(

		) {
			return "IndeterminateCheckbox.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " state=" + state + "}";
		}

		@Override
		public void writeToParcel(
			Parcel out,
			int flags
		) {
			super.writeToParcel(out, flags);
			// Written after the superclass data so the Parcel constructor reads it back in the
			// same order.
			out.writeInt(state);
		}
	}
}
