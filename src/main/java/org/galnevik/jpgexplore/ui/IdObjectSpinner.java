/*
 * Spinner that works in object ids rather than positions, translating through its adapter, which
 * must be a ShipIndexMapper. selectById maps an id to a position and selects it, and
 * getSelectedObjectId maps the selection back to an id. Selections are reported to a listener as
 * ids. The spinner registers itself as the item-selected listener only while an id listener is
 * set.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public final class IdObjectSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
	private OnIdObjectSelectedListener objectSelectedListener;

	public IdObjectSpinner(
		Context context
	) {
		super(context);
	}

	public IdObjectSpinner(
		Context context,
		int mode
	) {
		super(context, mode);
	}

	public IdObjectSpinner(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
	}

	public IdObjectSpinner(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
	}

	public IdObjectSpinner(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int mode
	) {
		super(context, attrs, defStyleAttr, mode);
	}

	public IdObjectSpinner(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int mode,
		Resources.Theme popupTheme
	) {
		super(context, attrs, defStyleAttr, mode, popupTheme);
	}

	private void notifyObjectSelected(
		int id
	) {
		OnIdObjectSelectedListener l = this.objectSelectedListener;
		if (l != null) {
			l.onObjectSelected(this, id);
		}
	}

	public boolean selectById(
		int id
	) {
		// The adapter must implement ShipIndexMapper; with no adapter the call returns false.
		ShipIndexMapper adapter = (ShipIndexMapper) this.getAdapter();
		if (adapter != null) {
			int position = adapter.resolveShipId(id);
			// A negative position means the id is unknown; the selection is then left unchanged
			// and false returned.
			if (position >= 0) {
				setSelection(position, false);
				return true;
			}
		}
		return false;
	}

	public int getSelectedObjectId(

	) {
		ShipIndexMapper adapter = (ShipIndexMapper) this.getAdapter();
		if (adapter != null) {
			int position = this.getSelectedItemPosition();
			if (position != AdapterView.INVALID_POSITION) {
				return adapter.resolvePosition(position);
			}
		}
		// -1 means there is no adapter or no selected item.
		return -1;
	}

	@Override
	public void onDetachedFromWindow(

	) {
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemSelected(
		AdapterView<?> parent,
		View view,
		int position,
		long id
	) {
		ShipIndexMapper adapter = (ShipIndexMapper) this.getAdapter();
		if (adapter != null) {
			// The adapter position is turned back into an id before the listener sees it.
			notifyObjectSelected(adapter.resolvePosition(position));
		}
	}

	@Override
	public void onNothingSelected(
		AdapterView<?> parent
	) {
	}

	public void setOnIdObjectSelectedListener(
		OnIdObjectSelectedListener l
	) {
		this.objectSelectedListener = l;
		// Clearing the id listener also clears the item-selected hook, so no ids are resolved when
		// nobody listens.
		if (this.objectSelectedListener != null) {
			setOnItemSelectedListener(this);
		} else {
			setOnItemSelectedListener(null);
		}
	}

	public interface OnIdObjectSelectedListener {
		void onObjectSelected(
			IdObjectSpinner spinner,
			int objectId
		);
	}
}
