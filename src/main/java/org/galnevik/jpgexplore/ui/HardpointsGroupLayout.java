/*
 * Flexbox of spec boxes, one per ship component. Each box is inflated from one of two layouts,
 * depending on whether the component has only a max size. Each box carries its component as its
 * tag and sends short and long clicks back to this layout. The layout reports both to a single
 * listener with a long-click flag.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.model.ShipComponent;
import app.util.CollectionUtils;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Collection;

import org.galnevik.jpgexplore.R;

public final class HardpointsGroupLayout extends FlexboxLayout
	implements
		View.OnClickListener,
		View.OnLongClickListener {
	private OnHardpointClickListener listener;

	public HardpointsGroupLayout(
		Context context
	) {
		super(context);
	}

	public HardpointsGroupLayout(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
	}

	public HardpointsGroupLayout(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
	}

	public SpecBoxView getSpecBoxAt(
		int position
	) {
		View view = getChildAt(position);
		// Returns null for an out-of-range position or for a child that is not a spec box.
		return view instanceof SpecBoxView ? (SpecBoxView) view : null;
	}

	@Override
	public void onClick(
		View view
	) {
		OnHardpointClickListener l = this.listener;
		if (l != null) {
			// The view and its tag are cast directly, which holds for the boxes built in
			// setHardpoints, since each has its component tag and this listener.
			l.onHardpointClick((SpecBoxView) view, (ShipComponent) view.getTag(), false);
		}
	}

	@Override
	public boolean onLongClick(
		View view
	) {
		OnHardpointClickListener l = this.listener;
		if (l != null) {
			l.onHardpointClick((SpecBoxView) view, (ShipComponent) view.getTag(), true);
		}
		// Long clicks are consumed even with no listener, so no normal click follows them.
		return true;
	}

	public void setHardpoints(
		Collection<ShipComponent> details
	) {
		// All old boxes are removed first, so a null or empty collection leaves the layout empty.
		this.removeAllViews();
		if (!CollectionUtils.isEmpty(details)) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (ShipComponent detail : details) {
				// Passing false for attachToRoot gives the box this layout's layout params without
				// attaching it; addView below attaches it.
				SpecBoxView view = (SpecBoxView) inflater.inflate(
					detail.isMaxSizeOnly() ? R.layout.hardpoint_available_spec_box : R.layout.hardpoint_taken_spec_box,
					this,
					false
				);
				view.setCategoryText(detail.getCategory());
				view.setTotalMountsCount(detail.getTotalMountsQuantity());
				view.setPerMountCount(detail.getPerMountQuantity());
				view.setMaxSizeText(detail.getMaxSize());
				view.setTag(detail);
				view.setOnClickListener(this);
				view.setOnLongClickListener(this);
				this.addView(view);
			}
		}
	}

	public void setOnHardpointClickListener(
		OnHardpointClickListener listener
	) {
		this.listener = listener;
	}

	public interface OnHardpointClickListener {
		void onHardpointClick(
			SpecBoxView view,
			ShipComponent detail,
			boolean longClick
		);
	}
}
