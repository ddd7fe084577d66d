/*
 * Shows a help message with an icon on a header-coloured strip, and links in the message can be
 * tapped. Clicks on the icon or the text are forwarded to a single stored listener, but only while
 * the tip is shown. show attaches the internal click handling; hide detaches it and collapses the
 * view. close hides the tip and drops the listener.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Closeable;

import org.galnevik.jpgexplore.R;

public final class HelpTipView extends LinearLayout implements View.OnClickListener, Closeable {
	private ImageView iconView;
	private OnClickListener clickListener;
	private TextView textView;
	private HelpType helpType = HelpType.Information;

	public HelpTipView(Context context) {
		super(context);
		setupView(context);
	}

	private void setupView(Context context) {
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(context.getResources().getColor(R.color.header_background));

		final View contentView = LayoutInflater.from(context).inflate(R.layout.help_tips_layout, this);
		iconView = contentView.findViewById(R.id.help_tip_icon);
		textView = contentView.findViewById(R.id.help_tip_text);
		// Without this movement method, links in the help text would not respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void close() {
		hide();
		clickListener = null;
	}

	public void hide() {
		iconView.setOnClickListener(null);
		textView.setOnClickListener(null);

		// GONE also gives up the space the tip took in its parent.
		setVisibility(GONE);
	}

	public void show() {
		iconView.setOnClickListener(this);
		textView.setOnClickListener(this);

		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickListener != null) {
			clickListener.onClick(clickedView);
		}
	}

	public void setHelpInfo(int stringRes) {
		textView.setText(stringRes);
	}

	public void setHelpInfo(String infoString) {
		textView.setText(infoString);
	}

	public void setHelpType(HelpType newHelpType) {
		// The icon is replaced only when the type changes. Because the field starts as
		// Information, the layout's own icon stays until a different type is set.
		if (helpType != newHelpType) {
			helpType = newHelpType;

			switch (helpType) {
				case Information:
					iconView.setImageResource(R.drawable.icon_info);
					break;
				case Warning:
					iconView.setImageResource(R.drawable.icon_warning);
					break;
			}
		}
	}

	/**
	 * Overridden to store the listener rather than register it on the strip itself. As a result,
	 * only icon and text clicks reach it, and only while the tip is shown.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public enum HelpType {
		Information, Warning;
	}
}
