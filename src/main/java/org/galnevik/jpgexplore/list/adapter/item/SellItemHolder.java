/*
 * Binds one TradeItem into a row: its name, what it was upgraded from, a ship or upgrade
 * placeholder, its price with the difference from the provider's average, quantity, buyback and
 * seller fields, and a background set by the ship's production status. bind reads hidePrice,
 * hideQuantity, expanded and the button bar builder, so these must be set before it is called. The
 * button bar is rebuilt only while the row is expanded. Clicks are reported with
 * getAdapterPosition(), which is NO_POSITION for a holder that is no longer bound.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.ItemSource;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.adapter.ItemClickListener;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

/**
 * Row for one trade item. Tapping the row toggles expansion, tapping the image or the count label
 * reports an item click, and a long press reports a long click. Button bar presses are forwarded
 * with position getAdapterPosition().
 */
public final class SellItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ButtonBarLayout.OnButtonClickListener
{
	private final TextView priceDiff;
	private final TextView price;
	private final TextView destName;

	private final TextView upgradeFromLabel;
	private final TextView upgradeFromValue;
	private final TextView quantity;

	private final TextView countLabel;
	private final TextView buyback;
	private final TextView insurance;
	private final ButtonBarLayout buttonBar;

	private final TextView sellerLabel;
	private final TextView sellerName;

	private final AsyncImageView itemImage;

	private ExpandCallback expandCallback;
	private ItemClickListener itemClickListener;
	private ButtonBarListener barItemListener;
	private ButtonGroupBuilder buttonBarCallback;

	/**
	 * Flipped by a row tap and overwritten by setExpanded; bind reads it to decide whether to
	 * build the button bar.
	 */
	private boolean expanded;

	/**
	 * Read only inside bind, so a change takes effect on the next bind.
	 */
	private boolean hidePrice;
	private boolean hideQuantity;

	public SellItemHolder(View view)
	{
		super(view);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		itemImage = view.findViewById(R.id.sell_item_image);
		itemImage.setOnClickListener(this);
		itemImage.setOnLongClickListener(this);
		countLabel = view.findViewById(R.id.sell_item_special_count);
		countLabel.setOnClickListener(this);
		countLabel.setOnLongClickListener(this);
		destName = view.findViewById(R.id.sell_item_dest_name);
		upgradeFromLabel = view.findViewById(R.id.upgrade_from);
		upgradeFromValue = view.findViewById(R.id.sell_item_upgrade_from);
		quantity = view.findViewById(R.id.sell_item_quantity);
		buyback = view.findViewById(R.id.sell_item_buyback);
		insurance = view.findViewById(R.id.sell_item_insurance);
		sellerLabel = view.findViewById(R.id.seller_name);
		sellerName = view.findViewById(R.id.sell_item_seller_name);
		priceDiff = view.findViewById(R.id.sell_item_price_diff);
		price = view.findViewById(R.id.sell_item_price);
		buttonBar = view.findViewById(R.id.sell_item_button_group_bar);
		buttonBar.setOnButtonClickListener(this);
	}

	public void bind(TradeItem sellItem, ShipCollection priceProvider)
	{
		Context context = itemView.getContext();
		// bind handles a null ship: the image URL is then null and the status color falls back to
		// PLANNED.
		Ship ship = priceProvider.getShip(sellItem.getShipIdentifier());

		destName.setText(sellItem.getItemName());
		if (StringUtil.isNullOrEmpty(sellItem.getUpgradeFrom()))
		{
			upgradeFromLabel.setText(R.string.original_concept);
		} else
		{
			upgradeFromLabel.setText(R.string.upgraded_from);
		}

		upgradeFromValue.setText(sellItem.getUpgradeFrom());

		// For ships the label is chosen the same way as above; for other types it is overwritten
		// with R.string.from.
		if (sellItem.getType() == ShipRole.SHIP)
		{
			itemImage.setPlaceholderIcon(R.drawable.icon_ship);
			if (StringUtil.isNullOrEmpty(sellItem.getUpgradeFrom()))
			{
				upgradeFromLabel.setText(R.string.original_concept);
			} else
			{
				upgradeFromLabel.setText(R.string.upgraded_from);
			}

			insurance.setText(UiHelper.formatInsuranceMonths(context, sellItem.getInsurance()));
		} else
		{
			itemImage.setPlaceholderIcon(R.drawable.icon_upgrade);
			upgradeFromLabel.setText(R.string.from);
			insurance.setText(R.string.ccu);
		}

		// A null average or hidePrice hides the difference. Otherwise diff is sell price minus
		// average: selling at 120 against an average of 100 passes 20 and 100 to bindDiff.
		Double avgPrice = priceProvider.getPrice(sellItem);
		if (!hidePrice && avgPrice != null)
		{
			double diff = sellItem.getSellPrice() - avgPrice.doubleValue();
			UiHelper.bindDiff(priceDiff, diff, avgPrice.doubleValue());
		} else
		{
			priceDiff.setVisibility(View.GONE);
		}

		itemImage.setImageUrl(ship != null ? ship.getImageUrl() : null);

		// Null text clears the field when the quantity is hidden or absent.
		quantity.setText(!hideQuantity && sellItem.hasQuantity() ? String.valueOf(sellItem.getQuantity()) : null);
		buyback.setVisibility(sellItem.hasFlagBitOne() ? View.VISIBLE : View.GONE);

		sellerLabel.setText(sellItem.getSource() == ItemSource.HANGAR ? R.string.hangar : R.string.seller);
		sellerName.setText(sellItem.getOwner());

		if (hidePrice)
		{
			price.setVisibility(View.GONE);
		} else
		{
			price.setText(StringUtil.formatDollars(sellItem.getSellPrice()));
			price.setVisibility(View.VISIBLE);
		}

		int colorRes = UiHelper.statusColor(context, ship != null ? ship.getProdStatus() : Ship.ProductionStatus.PLANNED);
		itemView.setBackgroundColor(colorRes);
		// Cleared on every bind because holders are reused; buttons come back only when expanded
		// and a builder is set.
		buttonBar.removeAllViews();

		if (expanded && buttonBarCallback != null)
		{
			buttonBarCallback.addButtons(sellItem);
			buttonBarCallback.build(buttonBar);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == itemView)
		{
			// The flag flips before the callback, so expandCallback receives the new state.
			expanded = !expanded;
			if (expandCallback != null)
			{
				expandCallback.onExpand(expanded, getAdapterPosition());
			}
		} else
		{
			if (itemClickListener != null)
			{
				itemClickListener.onItemClick(v, getAdapterPosition(), false);
			}
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(v, getAdapterPosition(), true);
		}
		// Returning true consumes the long press even without a listener, so no plain click
		// follows it.
		return true;
	}

	public void setBarItemListener(ButtonBarListener listener)
	{
		this.barItemListener = listener;
	}

	public void setItemClickListener(ItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public void setExpandCallback(ExpandCallback expandCallback)
	{
		this.expandCallback = expandCallback;
	}

	public void setButtonBarCallback(ButtonGroupBuilder buttonBarCallback)
	{
		this.buttonBarCallback = buttonBarCallback;
	}

	@Override
	public void onButtonClick(ButtonBarLayout layout, int buttonId)
	{
		if (barItemListener != null)
		{
			barItemListener.onButtonBarClick(layout, getAdapterPosition(), buttonId);
		}
	}

	/**
	 * Shows or hides the bar without rebuilding its buttons; only bind rebuilds them.
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
		buttonBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
	}

	public void setCount(int count)
	{
		// A positive count filters the image and shows the label; zero or a negative count removes
		// the filter and hides the label.
		if (count > 0)
		{
			// darken the image so the count on top of it stays readable
			itemImage.setColorFilter(0x90000000);
			countLabel.setText(String.valueOf(count));
			countLabel.setVisibility(View.VISIBLE);
		} else
		{
			itemImage.setColorFilter(0x00000000);
			countLabel.setVisibility(View.GONE);
		}
	}

	public void setHideQuantity(boolean hideQuantity)
	{
		this.hideQuantity = hideQuantity;
	}

	public void setCountColor(int countColor)
	{
		countLabel.setTextColor(countColor);
	}

	public void setHidePrice(boolean hidePrice)
	{
		this.hidePrice = hidePrice;
	}

	/**
	 * The position passed is getAdapterPosition() of the holder that was tapped.
	 */
	public interface ExpandCallback
	{
		/**
		 * The position may be NO_POSITION if the holder was unbound when it was tapped.
		 */
		void onExpand(boolean expanded, int position);
	}
}
