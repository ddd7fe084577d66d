/*
 * Shows log entries as rows colored and iconed by level, with the message, an absolute row number
 * and the cause's message when there is one. setIssues copies the entries and a row offset into
 * the adapter and redraws every row. onBindViewHolder then hands each entry and that offset to
 * IssueHolder.bind.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.R;

public final class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Added to each entry's Integer payload to give the shown row number; replaced on every
	 * setIssues call.
	 */
	private int rowOffset;
	private final List<LogEntry> issues = new ArrayList<>();

	@Override
	public int getItemCount()
	{
		return issues.size();
	}

	/**
	 * Replaces the held entries with a copy of the given list; null leaves the adapter empty. The
	 * offset is stored before notifyDataSetChanged so that rebound rows use it.
	 */
	public void setIssues(List<LogEntry> issues, int rowOffset)
	{
		this.issues.clear();
		this.rowOffset = rowOffset;
		if (issues != null)
		{
			this.issues.addAll(issues);
		}
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater factory = LayoutInflater.from(parent.getContext());
		View view = factory.inflate(R.layout.issue_info_item, parent, false);
		return new IssueHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		IssueHolder viewHolder = (IssueHolder) holder;
		LogEntry logEntry = issues.get(position);
		viewHolder.bind(logEntry, rowOffset);
	}

	static final class IssueHolder extends RecyclerView.ViewHolder
	{
		private final ImageView typeImage;
		private final TextView description;
		private final TextView rowNumber;
		private final TextView exception;

		IssueHolder(View itemView)
		{
			super(itemView);
			typeImage = itemView.findViewById(R.id.issue_type_image);
			description = itemView.findViewById(R.id.issue_description);
			rowNumber = itemView.findViewById(R.id.issue_row_number);

			exception = itemView.findViewById(R.id.issue_exception);
		}

		void bind(LogEntry entry, int rowOffset)
		{
			switch (entry.level)
			{
				// Any level other than WARNING or ERROR falls into default and is drawn as info.
				default:
					itemView.setBackgroundColor(itemView.getResources().getColor(R.color.issue_info));
					typeImage.setImageResource(R.drawable.icon_info);
					break;
				case WARNING:
					itemView.setBackgroundColor(itemView.getResources().getColor(R.color.issue_warning));
					typeImage.setImageResource(R.drawable.icon_warning);
					break;
				case ERROR:
					itemView.setBackgroundColor(itemView.getResources().getColor(R.color.issue_error));
					typeImage.setImageResource(R.drawable.icon_warning);
					break;
			}

			description.setText(entry.message);
			// the payload holds the row number relative to the offset, when known
			if (entry.payload instanceof Integer)
			{
				// For example, rowOffset 10 and payload 3 show row 13.
				int offset = rowOffset + ((Integer) entry.payload).intValue();
				rowNumber.setText(String.valueOf(offset));
			} else
			{
				rowNumber.setText(R.string.unknown);
			}

			// Both branches set visibility because holders are reused; without the GONE branch a
			// recycled row would keep the previous entry's exception text.
			if (entry.cause != null)
			{
				exception.setText(entry.cause.getMessage());
				exception.setVisibility(View.VISIBLE);
			} else
			{
				exception.setVisibility(View.GONE);
			}
		}
	}
}
