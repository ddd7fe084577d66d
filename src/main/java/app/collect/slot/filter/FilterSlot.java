package app.collect.slot.filter;

import app.collect.slot.Slot;
import app.data.filter.Filter;
import app.model.TradeItem;

/**
 * Counts the items its filter accepts (by quantity, else by ids, else one) and sums their total
 * sell price.
 */
public final class FilterSlot implements Slot {
    private final Filter<TradeItem> filter;
    private int count;
    private double total;

    public FilterSlot(Filter<TradeItem> filter) {
        this.filter = filter;
    }

    @Override
    public void put(TradeItem item) {
        if (filter.test(item)) {
            if (item.hasQuantity()) {
                count += item.getQuantity();
            } else if (item.getIds() != null) {
                count += item.getIds().size();
            } else {
                count++;
            }
            total += item.getTotalSellPrice();
        }
    }

    public int getCount() {
        return count;
    }

    public double getTotal() {
        return total;
    }
}
