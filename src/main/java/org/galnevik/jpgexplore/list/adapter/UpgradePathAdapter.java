/*
 * Feeds a RecyclerView with upgrade path results held in a FilterableList, and tracks which path
 * row is expanded and which item inside a path has its button bar open. Data comes in through
 * initialize, which reads a Bundle, or through setItemList; setFilter narrows the rows by child
 * item names. Display flags are read in onBindViewHolder, and changing one redraws every row.
 * saveState and restoreState carry the filter, both expansion states, the path algorithm and the
 * discount flags; restoreState applies the filter first, so the restored positions are checked
 * against the filtered row count. Clicks and bar presses from the holders go to whichever outer
 * listener fits the payload.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.TradeItem;
import app.model.UpgradePathList;
import app.search.ranking.Direction;
import app.search.ranking.Result;
import app.search.ranking.SearchOptions;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.Logger;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.adapter.ItemClickListener;
import org.galnevik.jpgexplore.list.adapter.item.UpgradePathViewHolder;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.actions.SearchButtonBar;
import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public final class UpgradePathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements ItemClickListener, org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem>, UpgradePathViewHolder.UpgradeSourceListener, ButtonBarListener<Object>
{
	private static final String TAG = UpgradePathAdapter.class.getSimpleName();

	/**
	 * Shared by all instances; IssueFilter has no fields, so sharing it carries no state between
	 * adapters.
	 */
	private static final TextMatcher<Result> filterMatcher = new IssueFilter();

	private ItemViewClickListener itemClickListener;
	private org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> sellItemClickListener;

	private ShipCollection priceProvider;

	/**
	 * Unfiltered source list; dataSet holds the rows on screen, and every position in this class
	 * indexes dataSet.getItems().
	 */
	private UpgradePathList itemList = new UpgradePathList();
	/**
	 * Null means rows are bound with defaultSort.pathAlgorithm instead.
	 */
	private Direction pathAlgorithm;
	private final FilterableList<Result> dataSet = new FilterableList<>();

	private boolean showFullDiscount;
	private boolean forceShowItemsDiscount;
	private boolean showDiscount;

	private SearchOptions defaultSort = AppConstants.CONFIG_INSTANCE;
	private ItemStateListener expandListener;
	private ButtonBarListener<TradeItem> sellBarListener;
	private ButtonBarListener<Result> upgradeBarListener;
	private ButtonGroupBuilder buttonBarCallback;

	private SearchButtonBar barListener;

	/**
	 * Only one int, so at most one path row is expanded at a time; NO_POSITION means none.
	 */
	private int expandedPos = RecyclerView.NO_POSITION;
	/**
	 * Path row and the item index inside it whose bar is open; after a collapse the path index can
	 * stay set while the item index is NO_POSITION.
	 */
	private int expandedBarPathPos = RecyclerView.NO_POSITION;
	private int expandedBarItemPos = RecyclerView.NO_POSITION;

	@Override
	public int getItemCount()
	{
		return dataSet.getItems().size();
	}

	/**
	 * Replaces itemList with one read from the bundle; this method does not reset the expansion
	 * fields.
	 */
	public void initialize(Context context, Bundle bundle)
	{
		Logger logger = AppComponentImpl.get(context).getLogger();
		itemList = new UpgradePathList.UpgradePathListLoader(logger).readFrom(new BundleWrapper(bundle));
		dataSet.setItems(itemList);
		notifyDataSetChanged();
	}

	public void restoreState(Bundle bundle)
	{
		setFilter(bundle.getString("filterString"));

		// Missing keys read as NO_POSITION, which collapses; a position at or past the filtered
		// row count is turned into NO_POSITION by expandItem.
		int expPos = bundle.getInt("expandedPos", RecyclerView.NO_POSITION);
		expandItem(expPos);

		int expBarPathPos = bundle.getInt("expandedBarPathPos", RecyclerView.NO_POSITION);
		int expBarItemPos = bundle.getInt("expandedBarItemPos", RecyclerView.NO_POSITION);
		expandBarItem(expBarPathPos, expBarItemPos);

		String pathAlg = bundle.getString("showPathAlg");
		if (pathAlg != null)
		{
			try
			{
				// A name that does not parse is logged and handled like a missing one, so rows
				// fall back to defaultSort's algorithm at bind time.
				setPathAlgorithm(CompareUtil.enumValueOrThrow(Direction.class, pathAlg));
			} catch (FormatException e)
			{
				Log.e(TAG, "Invalid upgrade path pathAlgorithm: " + pathAlg, e);
				setPathAlgorithm(null);
			}
		} else
		{
			setPathAlgorithm(null);
		}

		boolean fullDisc = bundle.getBoolean("showFullDiscount", false);
		setShowFullDiscount(fullDisc);

		boolean forceDisc = bundle.getBoolean("forceShowItemsDiscount", false);
		setForceShowItemsDiscount(forceDisc);
	}


	public void saveState(Bundle bundle)
	{
		bundle.putString("filterString", dataSet.getQuery());
		bundle.putInt("expandedPos", expandedPos);
		bundle.putInt("expandedBarPathPos", expandedBarPathPos);
		bundle.putInt("expandedBarItemPos", expandedBarItemPos);
		// A null algorithm writes no key, so restoreState reads null back.
		if (pathAlgorithm != null)
		{
			bundle.putString("showPathAlg", pathAlgorithm.name());
		}
		bundle.putBoolean("showFullDiscount", showFullDiscount);
		bundle.putBoolean("forceShowItemsDiscount", forceShowItemsDiscount);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater factory = LayoutInflater.from(parent.getContext());
		View view = factory.inflate(R.layout.upgrade_path_info, parent, false);
		return new UpgradePathViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		UpgradePathViewHolder viewHolder = (UpgradePathViewHolder) holder;
		viewHolder.setExpanded(expandedPos == position);

		Direction alg = (pathAlgorithm != null) ? pathAlgorithm : defaultSort.pathAlgorithm;
		viewHolder.setAlgorithm(alg);
		viewHolder.setCompact(showFullDiscount);
		viewHolder.setLocked(forceShowItemsDiscount);
		viewHolder.setSelectable(showDiscount);

		Result result = dataSet.getItems().get(position);
		viewHolder.setButtonListener(this);
		viewHolder.setActions(barListener);
		viewHolder.setBarButtonListener(this);
		viewHolder.setOptions(buttonBarCallback);

		// only the path that holds the expanded bar item gets its index
		int selectedIdx = (position == expandedBarPathPos) ? expandedBarItemPos : RecyclerView.NO_POSITION;
		viewHolder.setSelectedIndex(selectedIdx);

		viewHolder.bind(result, defaultSort, priceProvider);

		viewHolder.setListener(this);
		viewHolder.setClickListener(this);
		viewHolder.setItemClickListener(this);
	}

	@Override
	public void onExpandToggled(boolean expanded, int position)
	{
		// A collapse passes NO_POSITION, clearing expansion; the listener still gets the result at
		// the given position while that position is valid.
		expandItem(expanded ? position : RecyclerView.NO_POSITION);
		if (expandListener != null && position != RecyclerView.NO_POSITION)
		{
			expandListener.onItemStateChanged(expanded, dataSet.getItems().get(position));
		}
	}

	@Override
	public void onItemToggled(boolean expanded, int pathPosition, int itemPosition)
	{
		if (expanded)
		{
			expandBarItem(pathPosition, itemPosition);
		} else
		{
			// Collapsing keeps the path position and clears only the item index. That still counts
			// as a change, so notifyItemChanged is called for that path.
			expandBarItem(pathPosition, RecyclerView.NO_POSITION);
		}
	}

	@Override
	public void onButtonClick(ButtonBarLayout layout, Object payload, int buttonId)
	{
		// Dispatch is by payload type: a TradeItem goes to the sell listener and a Result to the
		// upgrade listener; any other payload, null included, is dropped.
		if (payload instanceof TradeItem)
		{
			if (sellBarListener != null)
			{
				sellBarListener.onButtonClick(layout, (TradeItem) payload, buttonId);
			}
		} else if (payload instanceof Result)
		{
			if (upgradeBarListener != null)
			{
				upgradeBarListener.onButtonClick(layout, (Result) payload, buttonId);
			}
		}
	}


	@Override
	public void onItemClick(View view, TradeItem tradeItem, boolean longClick)
	{
		if (sellItemClickListener != null)
		{
			sellItemClickListener.onItemClick(view, tradeItem, longClick);
		}
	}

	@Override
	public void onItemClick(View view, int position, boolean longClick)
	{
		// NO_POSITION comes from a holder that is no longer bound to a row; such clicks are
		// ignored.
		if (itemClickListener != null && position != RecyclerView.NO_POSITION)
		{
			itemClickListener.onItemViewClick(view, dataSet.getItems().get(position), longClick);
		}
	}

	public void expandBarItem(int barPathPosition, int barItemPosition)
	{
		// Only the path index is checked, against the visible row count; the item index is stored
		// as given.
		if (barPathPosition >= dataSet.getItems().size())
		{
			barPathPosition = RecyclerView.NO_POSITION;
		}

		if (expandedBarPathPos != barPathPosition || expandedBarItemPos != barItemPosition)
		{
			// notifyItemChanged gets the old path position before the fields change and the new
			// one after. When both are the same row, it gets that row twice.
			if (expandedBarPathPos != RecyclerView.NO_POSITION)
			{
				notifyItemChanged(expandedBarPathPos);
			}

			expandedBarPathPos = barPathPosition;
			expandedBarItemPos = barItemPosition;

			if (expandedBarPathPos != RecyclerView.NO_POSITION)
			{
				notifyItemChanged(expandedBarPathPos);
			}
		}
	}

	public void expandItem(int position)
	{
		// Positions at or past the visible count collapse instead. dataSet.select keeps the list's
		// selection in step, and setFilter later reads that selection to find the expanded row
		// again.
		if (position >= dataSet.getItems().size())
		{
			position = RecyclerView.NO_POSITION;
		}

		if (expandedPos != position)
		{
			if (expandedPos != RecyclerView.NO_POSITION)
			{
				notifyItemChanged(expandedPos);
			}

			expandedPos = position;
			dataSet.select(position);

			if (expandedPos != RecyclerView.NO_POSITION)
			{
				notifyItemChanged(expandedPos);
			}
		}
	}

	/**
	 * Writes the whole unfiltered itemList, not only the visible rows, into the bundle with
	 * BundleWrapper.FACTORY.
	 */
	public void applyPreferences(Bundle bundle)
	{
		itemList.writeTo(new BundleWrapper(bundle), BundleWrapper.FACTORY);
	}

	public void setPriceProvider(ShipCollection prices)
	{
		this.priceProvider = prices;
	}

	public void setItemList(UpgradePathList itemList)
	{
		// A null list is replaced by an empty one, so filtering and applyPreferences always have a
		// list to work on.
		this.itemList = itemList != null ? itemList : new UpgradePathList();
		dataSet.setItems(this.itemList);
		notifyDataSetChanged();
	}

	public void setPathAlgorithm(Direction pathAlgorithm)
	{
		// Enum reference comparison; an unchanged value skips the full redraw.
		if (this.pathAlgorithm != pathAlgorithm)
		{
			this.pathAlgorithm = pathAlgorithm;
			notifyDataSetChanged();
		}
	}

	public Direction getPathAlgorithm()
	{
		return pathAlgorithm;
	}

	public void setDefaultSort(SearchOptions defaultSort)
	{
		// No redraw here, so new defaults show only when rows are next rebound.
		this.defaultSort = defaultSort;
	}

	public void setShowFullDiscount(boolean showFullDiscount)
	{
		if (this.showFullDiscount != showFullDiscount)
		{
			this.showFullDiscount = showFullDiscount;
			notifyDataSetChanged();
		}
	}

	public void setForceShowItemsDiscount(boolean forceShowItemsDiscount)
	{
		if (this.forceShowItemsDiscount != forceShowItemsDiscount)
		{
			this.forceShowItemsDiscount = forceShowItemsDiscount;
			notifyDataSetChanged();
		}
	}

	public void setShowDiscount(boolean showDiscount)
	{
		if (this.showDiscount != showDiscount)
		{
			this.showDiscount = showDiscount;
			notifyDataSetChanged();
		}
	}

	public void setFilter(String filter)
	{
		// dataSet.filter reports whether the visible rows changed; when it returns false,
		// expansion state and the display stay as they are.
		if (dataSet.filter(itemList, filter, filterMatcher))
		{
			// Filtering moves or drops rows: the expanded row follows its path through the
			// selection, and the expanded bar item is closed.
			expandedPos = dataSet.getSelection().getIndex();
			expandedBarPathPos = RecyclerView.NO_POSITION;
			expandedBarItemPos = RecyclerView.NO_POSITION;
			notifyDataSetChanged();
		}
	}

	public void reapplyFilter()
	{
		// Runs the current query again against itemList and always redraws; the expansion
		// positions are left as they were.
		dataSet.refilter(itemList, filterMatcher);
		notifyDataSetChanged();
	}

	public String getFilter()
	{
		return dataSet.getQuery();
	}

	public void setExpandListener(ItemStateListener expandListener)
	{
		this.expandListener = expandListener;
	}

	public void setUpgradeBarListener(ButtonBarListener<Result> upgradeBarListener)
	{
		this.upgradeBarListener = upgradeBarListener;
	}

	public void setSellBarListener(ButtonBarListener<TradeItem> sellBarListener)
	{
		this.sellBarListener = sellBarListener;
	}

	public void setSellItemClickListener(org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> sellItemClickListener)
	{
		this.sellItemClickListener = sellItemClickListener;
	}

	public void setItemClickListener(ItemViewClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public void setButtonBarCallback(ButtonGroupBuilder buttonBarCallback)
	{
		this.buttonBarCallback = buttonBarCallback;
	}

	public void setBarListener(SearchButtonBar barListener)
	{
		this.barListener = barListener;
	}
}
