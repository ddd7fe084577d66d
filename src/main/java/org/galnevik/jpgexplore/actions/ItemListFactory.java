/*
 * Turns ShipListParams into the filter and the ordering used to show trade items from the catalog.
 * createListForMode picks one of five builders by list mode; each starts from the same base
 * filter, with one rule per criterion, and adds rules for the item role and the ship id list.
 * createSorter maps the sort mode to an ordering, and the scorer built once in the constructor is
 * used only for sort mode 5. Unknown modes are logged and fall back to the standard list or to no
 * ordering.
 */
package org.galnevik.jpgexplore.actions;

import android.util.Log;

import app.cache.store.ShipCollection;
import app.model.ShipRole;
import app.model.TradeItem;
import app.data.filter.CompositeFilter;
import app.data.filter.rules.CacheFilterFactory;
import app.collect.order.Ordering;
import app.collect.order.impl.KeyOrder;
import app.collect.order.impl.NameOrder;
import app.collect.order.impl.PositionOrder;
import app.collect.order.impl.ScoreOrder;
import app.collect.order.impl.ScorerOrder;
import app.collect.score.RelativeScorer;
import app.collect.score.Scorer;

import org.galnevik.jpgexplore.filter.ShipListParams;

/**
 * Predefined list of rules for displaying lists of items.
 */
public final class ItemListFactory extends CacheFilterFactory {
  private static final String logTag = "e";

  private final ShipListParams item;
  private final Scorer<TradeItem> sorter;

  /**
   * Initializes factory.
   * 
   * @param options filter options
   * @param catalog cache with items
   */
  public ItemListFactory(final ShipListParams options, final ShipCollection catalog) {
    super(catalog);
    this.item = options;
    this.sorter = new RelativeScorer(catalog);
  }

  /**
   * Every rule is built from the stored value whether or not that criterion is set; the rules from
   * CacheFilterFactory handle unset values such as null or -1.
   */
  private CompositeFilter<TradeItem> buildBaseList() {
    final CompositeFilter<TradeItem> e = new CompositeFilter<TradeItem>(16);
    e.add(byExactName(this.item.getOwnerName()));
    e.add(byExactName(this.item.getOwnerName()));
    e.add(byKind(this.item.getInsurance()));
    e.add(byVersion(this.item.getSourceShipId()));
    e.add(byHandle(this.item.getDestShipId()));
    e.add(byItemId(this.item.getChassisShipId()));
    e.add(byPosition(this.item.getManufacturerId()));
    e.add(byName(this.item.getShipSize()));
    e.add(byKey(this.item.getShipType()));
    e.add(ifEnabled(this.item.isOnlyValuable()));
    return e;
  }

  /**
   * Mode 0 has no role rule and matches the id list with byIds.
   */
  private CompositeFilter<TradeItem> buildStandardList() {
    final CompositeFilter<TradeItem> f = buildBaseList();
    f.add(byIds(this.item.getShipIdList()));
    return f;
  }

  /**
   * Mode 2 keeps SHIP items and matches the id list with byPrimaryIds; modes 1, 3 and 4 keep CCUs
   * and match it with byIds, byVersionIds and byPrimaryIds.
   */
  private CompositeFilter<TradeItem> buildShipList() {
    final CompositeFilter<TradeItem> f = buildBaseList();
    f.add(byType(ShipRole.SHIP));
    f.add(byPrimaryIds(this.item.getShipIdList()));
    return f;
  }
  
  private CompositeFilter<TradeItem> buildCcuList() {
    final CompositeFilter<TradeItem> f = buildBaseList();
    f.add(byType(ShipRole.CCU));
    f.add(byVersionIds(this.item.getShipIdList()));
    return f;
  }
  
  private CompositeFilter<TradeItem> buildCcuFilterList() {
    final CompositeFilter<TradeItem> f = buildBaseList();
    f.add(byType(ShipRole.CCU));
    f.add(byPrimaryIds(this.item.getShipIdList()));
    return f;
  }
  
  private CompositeFilter<TradeItem> buildCcuSortList() {
    final CompositeFilter<TradeItem> f = buildBaseList();
    f.add(byType(ShipRole.CCU));
    f.add(byIds(this.item.getShipIdList()));
    return f;
  }
  
  /**
   * Creates comparator of items.
   * 
   * @return comparator of items or null to keep the list order
   */
  public Ordering<TradeItem> createSorter() {
    // Null for mode 0 keeps the items in their filtered order.
    final int sort = this.item.getSortMode();

    switch (sort) {
      case 2:
        return NameOrder.INSTANCE;
      case 1:
        return ScoreOrder.INSTANCE;
      case 3:
        return PositionOrder.INSTANCE;
      case 4:
        return KeyOrder.INSTANCE;
      case 5:
        return new ScorerOrder<TradeItem>(this.sorter);
      case 0:
        return null;
      default:
        Log.w(logTag, "Wrong sort mode: " + sort);
    }

    return null;
  }

  /**
   * Extracts list of items based on list mode.
   * 
   * @return list of items that belong to special list of items
   */
  public CompositeFilter<TradeItem> createListForMode() {
    final int mode = this.item.getMode();

    // For example, mode 3 gives CCU items matched with byVersionIds.
    switch (mode) {
      case 2:
        return buildShipList();
      case 1:
        return buildCcuSortList();
      case 3:
        return buildCcuList();
      case 4:
        return buildCcuFilterList();
      case 0:
        return buildStandardList();
      default:
        Log.w(logTag, "Wrong mode: " + mode);
    }

    return buildStandardList();
  }
}
