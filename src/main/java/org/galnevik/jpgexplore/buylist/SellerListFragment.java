/*
 * Lists sellers from the hangar item store, narrowed to one country when the CountryFilter
 * arguments name one. It offers a text filter and per-seller toggles. The toggles for searchable
 * and own sellers are written to the SelectionSet, and that set also supplies the current flags
 * when the list is loaded. A tap on a seller's country opens the seller list for that country, and
 * any other tap opens the seller's profile. Saved state restores the adapter and the scroll
 * position after the argument load.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.Collection;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.list.adapter.SearchableListener;
import org.galnevik.jpgexplore.list.adapter.SellerAdapter;
import org.galnevik.jpgexplore.list.adapter.SellerClickListener;
import org.galnevik.jpgexplore.list.adapter.SomeoneElseListener;
import org.galnevik.jpgexplore.filter.CountryFilter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

import app.cache.store.HangarItemStore;
import app.cache.store.SelectionSet;
import app.data.filter.CompositeFilter;
import app.model.Inventory;
import app.model.Seller;
import app.util.CollectionUtil;

public final class SellerListFragment extends HelpTipFragment implements ItemsFilterBar.OnFilterChangeListener, View.OnClickListener,
    SellerClickListener, SearchableListener, SomeoneElseListener {

    /**
     * SellerItemsFactory creates this screen and reads its CountryFilter from a bundle.
     */
    public static final FragmentFactory FACTORY = new SellerItemsFactory();

    /**
     * Store whose index yields every inventory shown in the list.
     */
    private HangarItemStore sellerIndex;

    /**
     * Keeps the not-searchable and own seller sets. It feeds them to the adapter and receives the
     * toggle changes.
     */
    private SelectionSet sellersManager;

    private ListRecyclerView sellersList;
    private ItemsFilterBar filterBar;

    private final SellerAdapter sellersAdapter = new SellerAdapter();

    /**
     * A null country adds no predicate, so the whole collection is shown under the all_sellers
     * header with no info text. With a country, only inventories whose profile country equals it
     * are kept, the header_sellers header shows that country's name, and the early return leaves
     * the info text in place.
     */
    private void loadSellers(CountryFilter filter) {
        Collection<Inventory> items = sellerIndex.getIndex().allShips();

        CompositeFilter<Inventory> filterValues = new CompositeFilter<>();
        String selectedCountry = filter.getCountry();

        if (selectedCountry != null) {
            // The lambda captures the country and uses exact, case-sensitive equals, so a profile
            // with a null country never matches.
            filterValues.add(inventory -> selectedCountry.equals(inventory.getProfile().getCountry()));
        }

        if (!filterValues.isEmpty()) {
            sellersAdapter.setSellers(
                CollectionUtil.filterCollection(items, filterValues),
                sellersManager.getNotSearchableSellers(),
                sellersManager.getOwnSellers());

            filterBar.setHeaderText(R.string.header_sellers);

            if (selectedCountry != null) {
                filterBar.setHeaderInfoText(UiHelper.countryName(selectedCountry));

                return;
            }
        } else {
            sellersAdapter.setSellers(items, sellersManager.getNotSearchableSellers(), sellersManager.getOwnSellers());

            filterBar.setHeaderText(R.string.all_sellers);
        }

        filterBar.setHeaderInfoText(null);
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        AppComponent appComponent = AppComponentImpl.get(context);

        sellerIndex = appComponent.getHangarItemStore();
        sellersManager = appComponent.getSelectionSet();

        sellersList = view.findViewById(R.id.sellers_recycler_view);
        filterBar = view.findViewById(R.id.sellers_list_bar);

        sellersList.setLayoutManager(new ListLayoutManager(context));
        sellersList.setAdapter(sellersAdapter);
        sellersList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        filterBar.addFilterWatcher();
        filterBar.setFilterHintText(R.string.search_seller_filter);

        filterBar.setOnFilterChangeListener(this);
        filterBar.setOnHeaderTextClickListener(this);

        sellersAdapter.setItemClickListener(this);
        sellersAdapter.setSearchableListener(this);
        sellersAdapter.setSomeoneElseListener(this);

        // When the arguments carry no CountryFilter, no sellers are loaded here.
        CountryFilter filter = CountryFilter.fromBundle(getArguments());

        if (filter != null) {
            loadSellers(filter);
        }

        // Restoring after the load lets the saved filter and scroll apply to the loaded list. The
        // bar text is copied from the restored filter.
        if (savedState != null) {
            sellersAdapter.restoreState(savedState);
            sellersList.restoreState(savedState);
            filterBar.setFilterText(sellersAdapter.getFilter());
        }
    }

    @Override
    public void onSellerClick(View view, Seller item, boolean selected) {
        // The country view opens the list for that seller's country, and any other view opens the
        // profile by name.
        if (view.getId() == R.id.seller_info_country) {
            AppNavigator.openSellerList(getContext(), item.getCountry());
        } else {
            AppNavigator.openSellerProfile(getContext(), item.getName());
        }
    }

    @Override
    public void onFilterChanged(String value) {
        sellersAdapter.setFilter(value);
    }

    /**
     * Registered as the header text listener, but a header tap has no effect.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSomeoneElseChanged(String sellerName, boolean checked) {
        // The checkbox state is inverted before storing: checked means the seller is not one's
        // own. Checking the box for seller "A" calls setOwnSeller("A", false).
        sellersManager.setOwnSeller(sellerName, !checked);
    }

    @Override
    public boolean onSaveState(Bundle outState) {
        super.onSaveState(outState);

        sellersAdapter.saveState(outState);
        sellersList.saveState(outState);

        return true;
    }

    @Override
    public void onSearchableChanged(String sellerName, boolean checked) {
        // Inverted the same way: a checked box clears the not-searchable flag for that seller.
        sellersManager.setSellerNotSearchable(sellerName, !checked);
    }

    @Override
    public void onClose() {
        // Clears the three adapter listeners and closes the filter bar before the base close.
        sellersAdapter.setItemClickListener(null);
        sellersAdapter.setSearchableListener(null);
        sellersAdapter.setSomeoneElseListener(null);

        filterBar.close();

        super.onClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.seller_list_fragment, container, false);
    }
}
