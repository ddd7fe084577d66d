/*
 * Shows the details of a single ship component in an inflated property layout. setHardpointInfo
 * inflates the child views on first use with a non-null component and caches them in a holder. It
 * then fills each property row; a null component hides the whole layout. Rows for details,
 * manufacturer, model and sizes are hidden when their values are null, while the mount counts are
 * always written.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ShipComponent;

import org.galnevik.jpgexplore.R;

public final class HardpointDetailsLayout extends LinearLayout {
	/**
	 * Null until the first non-null component is bound, so the layout is inflated at most once.
	 */
	private ViewHolder views;

	public HardpointDetailsLayout(
		Context context
	) {
		super(context);
	}

	public HardpointDetailsLayout(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
	}

	public HardpointDetailsLayout(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
	}

	public HardpointDetailsLayout(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes
	) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void bindDetails(
		ViewHolder views,
		ShipComponent spec
	) {
		String details = spec.getDetails();
		if (null == details) {
			views.detailsContainer.setVisibility(GONE);
		} else {
			views.detailsContainer.setVisibility(VISIBLE);
			views.detailsText.setText(details);
		}
	}

	private void bindManufacturer(
		ViewHolder views,
		ShipComponent spec
	) {
		String manufacturer = spec.getManufacturer();
		if (null == manufacturer) {
			views.manufacturerContainer.setVisibility(GONE);
		} else {
			views.manufacturerContainer.setVisibility(VISIBLE);
			// Visibility is decided by the raw manufacturer, but the trimmed form is what gets
			// displayed.
			views.manufacturerName.setText(spec.getTrimmedManufacturer());
		}
	}

	private void bindModel(
		ViewHolder views,
		ShipComponent spec
	) {
		String model = spec.getName();
		if (null == model) {
			views.modelContainer.setVisibility(GONE);
		} else {
			views.modelContainer.setVisibility(VISIBLE);
			views.modelName.setText(model);
		}
	}

	private void bindMountCounts(
		ViewHolder views,
		ShipComponent spec
	) {
		// Quantities are shown as plain decimal text with no null check, unlike the other rows.
		views.perMount.setText(String.valueOf(spec.getPerMountQuantity()));
		views.totalMounts.setText(String.valueOf(spec.getTotalMountsQuantity()));
	}

	private void bindSizes(
		ViewHolder views,
		ShipComponent spec
	) {
		String installedSize = spec.getInstalledSize();
		String maxSize = spec.getMaxSize();
		// The row hides only when both sizes are missing; for example installed null and max "M"
		// shows the row with "-" and "M".
		if (null == installedSize && null == maxSize) {
			views.sizeContainer.setVisibility(GONE);
		} else {
			views.sizeContainer.setVisibility(VISIBLE);
			views.installedSize.setText(null == installedSize ? "-" : spec.getInstalledSize());
			// When only the installed size exists, a null max size is passed to setText, which
			// TextView shows as empty.
			views.maxSize.setText(spec.getMaxSize());
		}
	}

	public void setHardpointInfo(
		ShipComponent detail
	) {
		if (detail != null) {
			if (null == views) {
				// Inflating with this as root attaches the content to this layout, and the
				// returned root is this view itself.
				View root = LayoutInflater.from(getContext()).inflate(R.layout.hardpoint_details_layout, this);
				views = new ViewHolder(root);
			}
			bindDetails(views, detail);
			bindManufacturer(views, detail);
			bindModel(views, detail);
			bindSizes(views, detail);
			bindMountCounts(views, detail);
			// Visibility is set after binding, undoing a GONE left by an earlier null call.
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Resolves every row view once by id, so later rebinds do no lookups.
	 */
	private static final class ViewHolder {
		final View detailsContainer;
		final TextView detailsText;
		final View manufacturerContainer;
		final TextView manufacturerName;
		final View modelContainer;
		final TextView modelName;
		final View sizeContainer;
		final TextView installedSize;
		final TextView maxSize;
		final TextView perMount;
		final TextView totalMounts;

		ViewHolder(
			View root
		) {
			detailsContainer = root.findViewById(R.id.details_property);
			detailsText = root.findViewById(R.id.details_text);
			manufacturerContainer = root.findViewById(R.id.manufacturer_property);
			manufacturerName = root.findViewById(R.id.manufacturer_name);
			modelContainer = root.findViewById(R.id.model_property);
			modelName = root.findViewById(R.id.model_name);
			sizeContainer = root.findViewById(R.id.size_property);
			installedSize = root.findViewById(R.id.installed_size);
			maxSize = root.findViewById(R.id.max_size);
			perMount = root.findViewById(R.id.per_mount);
			totalMounts = root.findViewById(R.id.total_mounts);
		}
	}
}
