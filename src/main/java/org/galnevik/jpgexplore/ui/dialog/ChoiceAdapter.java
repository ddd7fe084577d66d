/*
 * Feeds a list of ChoiceItem rows into an Android list view, inflating a custom row layout with an
 * icon, text and optional summary. Each row view carries a ChoiceViewHolder as its tag, so
 * recycled rows skip the view lookups. One summary colour is shared by all rows and reapplied on
 * every bind. isEnabled follows each item's enabled flag, so disabled rows can't be picked.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.galnevik.jpgexplore.R;

public final class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
    private final LayoutInflater inflater;

    /**
     * Applied to the summary view of every row in getView, so changing it and redrawing recolours
     * all visible rows at once.
     */
    private int summaryColor;

    public ChoiceAdapter(Context context) {
        super(context, android.R.layout.select_dialog_singlechoice);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Redraws only when the colour actually changes.
     */
    public void setSummaryColor(int summaryColor) {
        if (this.summaryColor != summaryColor) {
            this.summaryColor = summaryColor;

            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder stored there earlier is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_choose_item, parent, false);

            holder = new ChoiceViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        ChoiceItem item = getItem(position);

        if (item != null) {
            holder.bind(item);
            holder.setSummaryColor(this.summaryColor);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        ChoiceItem item = getItem(position);

        // A missing item counts as disabled, so the list view won't treat that position as
        // selectable.
        return item != null && item.enabled;
    }

    private static final class ChoiceViewHolder {
        private final ImageView iconView;

        private final TextView textView;
        private final TextView summaryView;

        private final View rootView;

        ChoiceViewHolder(View rootView) {
            this.rootView = rootView;

            this.iconView = rootView.findViewById(R.id.icon);
            this.textView = rootView.findViewById(R.id.text);
            this.summaryView = rootView.findViewById(R.id.summary);
        }

        void setSummaryColor(int color) {
            this.summaryView.setTextColor(color);
        }

        void bind(ChoiceItem choiceItem) {
            this.rootView.setEnabled(choiceItem.enabled);

            this.iconView.setImageResource(choiceItem.iconRes);
            this.iconView.setEnabled(choiceItem.enabled);

            this.textView.setText(choiceItem.textRes);
            this.textView.setEnabled(choiceItem.enabled);

            // A recycled row may carry the visibility left by an earlier item, so both branches
            // set it explicitly; a summaryRes of 0 means the item has no summary.
            if (choiceItem.summaryRes != 0) {
                this.summaryView.setVisibility(View.VISIBLE);
                this.summaryView.setText(choiceItem.summaryRes);
                this.summaryView.setEnabled(choiceItem.enabled);
            } else {
                this.summaryView.setVisibility(View.GONE);
            }
        }
    }
}
