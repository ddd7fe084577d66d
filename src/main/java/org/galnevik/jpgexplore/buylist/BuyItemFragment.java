/*
 * Shows the details of one trade item offered for sale and sends taps on its parts to other
 * screens. onViewReady takes the logger, the price collection and the hangar counter from the app
 * component, looks up the views and registers this fragment as their click listener. It then binds
 * the item carried in the fragment arguments through bindItem. bindItem stores that item in the
 * item field, which onClick and openContact read, and onClick ignores every tap until it is set.
 * onClose detaches the same five click listeners that onViewReady attached.
 */
package org.galnevik.jpgexplore.buylist;

import androidx.collection.ArraySet;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.hangar.cache.HangarApi;
import app.loader.UpgradeUrlBuilder;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.cache.store.ShipCollection;
import app.util.Logger;
import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.filter.BuyItemParams;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.AsyncImageView;

import java.net.URL;
import java.util.Locale;
import java.util.Set;

public final class BuyItemFragment extends HelpTipFragment implements View.OnClickListener {
    /**
     * Country codes matched against Locale.getCountry() of the default locale; a match makes
     * bindItem show the item's Ru remark instead of the En one, so the choice follows the region,
     * not the language.
     */
    private static final Set<String> altNameCountries = new ArraySet<>(4);

    static {
        altNameCountries.add("RU");
        altNameCountries.add("BY");
        altNameCountries.add("UA");
    }

    /**
     * Shared factory through which navigation builds this fragment and decodes its bundle into
     * BuyItemParams.
     */
    public static final FragmentFactory FACTORY = new BuyItemFragmentFactory();

    /**
     * Passed to UpgradeUrlBuilder when the contact button builds an upgrade page URL.
     */
    private Logger settings;
    /**
     * Supplies the original price of the item and the Ship record looked up by the item's ship
     * identifier.
     */
    private ShipCollection priceSource;
    /**
     * Counts matching items the user already has, shown in ownQuantity.
     */
    private HangarApi ownedQuantitySource;

    /**
     * Set by bindItem; while it is null, onClick returns at once.
     */
    private TradeItem item;

    private AsyncImageView itemImage;
    private TextView destName;
    private TextView insuranceHeader;
    private TextView insurance;
    private TextView upgradeFromHeader;
    private TextView upgradeFrom;
    private TextView sellerName;
    private TextView ownQuantity;
    private TextView availQuantity;
    private TextView origPrice;
    private TextView meltPrice;
    private TextView sellPrice;
    private TextView comment;
    private Button contactButton;

    // create the view used by this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_item_fragment, parent, false);
    }

    // view is ready for interaction
    @Override
    public void onViewReady(Context context, View root, Bundle args) {
        super.onViewReady(context, root, args);
        AppComponent component = AppComponentImpl.get(context);

        settings = component.getLogger();
        priceSource = component.getShipCollection();
        ownedQuantitySource = component.getHangarApi();
        itemImage = root.findViewById(R.id.buy_item_image);
        destName = root.findViewById(R.id.buy_item_dest_name);
        insuranceHeader = root.findViewById(R.id.buy_item_insurance_header);
        insurance = root.findViewById(R.id.buy_item_insurance);
        upgradeFromHeader = root.findViewById(R.id.buy_item_upgrade_from_header);
        upgradeFrom = root.findViewById(R.id.buy_item_upgrade_from);
        sellerName = root.findViewById(R.id.buy_item_seller_name);
        ownQuantity = root.findViewById(R.id.buy_item_own_quantity);
        availQuantity = root.findViewById(R.id.buy_item_avail_quantity);
        origPrice = root.findViewById(R.id.buy_item_orig_price);
        meltPrice = root.findViewById(R.id.buy_item_melt_price);
        sellPrice = root.findViewById(R.id.buy_item_sell_price);
        comment = root.findViewById(R.id.buy_item_comment);
        // Lets a long remark scroll inside its TextView instead of being cut off.
        comment.setMovementMethod(new ScrollingMovementMethod());
        contactButton = root.findViewById(R.id.contact_with_seller);

        itemImage.setOnClickListener(this);
        destName.setOnClickListener(this);
        upgradeFrom.setOnClickListener(this);
        sellerName.setOnClickListener(this);
        contactButton.setOnClickListener(this);

        // Without parseable arguments the views keep their layout contents and item stays null, so
        // every tap is ignored.
        BuyItemParams params = BuyItemParams.fromBundle(getArguments());
        if (params != null) {
            this.bindItem(context, params);
        }
    }

    /**
     * Writes nothing of its own; the item comes back from the fragment arguments when onViewReady
     * runs again.
     */
    @Override
    public boolean onSaveState(Bundle args) {
        super.onSaveState(args);
        return true;
    }

    // cleanup the view used by this fragment
    @Override
    public void onClose() {
        // Removes the listeners set in onViewReady so the views stop referring to this fragment.
        itemImage.setOnClickListener(null);
        destName.setOnClickListener(null);
        upgradeFrom.setOnClickListener(null);
        sellerName.setOnClickListener(null);
        contactButton.setOnClickListener(null);
        super.onClose();
    }

    @Override
    public void onClick(View view) {
        if (item == null) {
            return;
        }

        // Image and destination name both lead to the item's target ship, the upgrade-from text to
        // its source ship, and the seller name and contact button to the owner.
        switch (view.getId()) {
            case R.id.buy_item_image:
                AppNavigator.openShipPreview(getContext(), item.getShipIdentifier());
                break;
            case R.id.buy_item_dest_name:
                AppNavigator.openBasicShipInfo(getContext(), item.getShipIdentifier());
                break;
            case R.id.buy_item_upgrade_from:
                AppNavigator.openBasicShipInfo(getContext(), item.getSourceShipId());
                break;
            case R.id.buy_item_seller_name:
                AppNavigator.openSellerProfile(getContext(), item.getOwner());
                break;
            case R.id.contact_with_seller:
                this.openContact(getContext(), item);
                break;
        }
    }

    /**
     * Must run after onViewReady has set the views and data sources. Values that may be absent,
     * namely original price, available quantity and melt price, are shown as "-".
     */
    private void bindItem(Context context, BuyItemParams item) {
        this.item = item.getItem();

        // fill views with item data
        if (this.item.getType() == ShipRole.SHIP) {
            // Ships show insurance and either "upgraded from" or "original concept", depending on
            // whether an upgrade source exists; every other type gets the fixed ccu text, a hidden
            // insurance header and a plain "from" header.
            this.itemImage.setPlaceholderIcon(R.drawable.icon_ship);
            this.insurance.setText(UiHelper.formatInsuranceMonths(context, this.item.getInsurance()));
            this.insuranceHeader.setVisibility(View.VISIBLE);
            this.upgradeFromHeader.setText(this.item.getUpgradeFrom() != null?
                    R.string.upgraded_from : R.string.original_concept);
        } else {
            this.itemImage.setPlaceholderIcon(R.drawable.icon_upgrade);
            this.insurance.setText(R.string.ccu);
            this.insuranceHeader.setVisibility(View.GONE);
            this.upgradeFromHeader.setText(R.string.from);
        }

        // A null price means the collection has none for this item.
        Double originalPrice = this.priceSource.getPrice(this.item);
        if (originalPrice != null) {
            this.origPrice.setText(StringUtil.formatDollars(originalPrice));
        } else {
            this.origPrice.setText("-");
        }

        // number of owned items like this one
        this.ownQuantity.setText(String.valueOf(
                this.ownedQuantitySource.countSelectedShips(this.item)));

        // When the target ship is known, its image is loaded and the manufacturer's safe name is
        // prefixed: manufacturer M and item name N give "M N". Otherwise only the item name is
        // shown and the placeholder icon stays.
        Ship ship = this.priceSource.getShip(this.item.getShipIdentifier());
        if (ship != null) {
            this.itemImage.setImageUrl(ship.getImageUrl());
            this.destName.setText(String.format(Locale.getDefault(),
                    "%s %s", ship.getManufacturer().getSafeName(), this.item.getItemName()));
        } else {
            this.destName.setText(this.item.getItemName());
        }

        // For an original concept getUpgradeFrom is null, which leaves this text empty.
        this.upgradeFrom.setText(this.item.getUpgradeFrom());
        this.sellerName.setText(this.item.getOwner());

        if (this.item.hasQuantity()) {
            this.availQuantity.setText(String.valueOf(this.item.getQuantity()));
        } else {
            this.availQuantity.setText("-");
        }

        this.meltPrice.setText(this.item.hasMeltPrice()?
                StringUtil.formatDollars(this.item.getMeltPrice()) : "-");
        // The sell price is formatted without any presence check, unlike the melt price and the
        // quantity.
        this.sellPrice.setText(StringUtil.formatDollars(this.item.getSellPrice()));

        // text comment depending on locale
        Locale locale = Locale.getDefault();
        // The locale is read at bind time. For example, region UA selects getRemarkRu and region
        // US selects getRemarkEn.
        this.comment.setText(altNameCountries.contains(locale.getCountry()) ?
                this.item.getRemarkRu() : this.item.getRemarkEn());
    }

    /**
     * Only CCU items whose owner equals the literal "RSI" try an upgrade page. Every other item,
     * and a CCU for which the builder returns null, opens the seller's profile instead.
     */
    private void openContact(Context context, TradeItem item) {
        boolean isCCU = item.getType() == ShipRole.CCU && "RSI".equals(this.item.getOwner());
        URL contactUrl = null;
        if (isCCU) {
            // The builder gets the settings logger and the item; a null from build() is what leads
            // to the profile fallback below.
            UpgradeUrlBuilder builder = new UpgradeUrlBuilder(this.settings);
            builder.setUpgrade(item);
            contactUrl = builder.build();
        }

        // open the upgrade page if one could be built, else the seller's profile
        if (contactUrl != null) {
            AppNavigator.openShipWebPage(context, contactUrl);
        } else {
            AppNavigator.openSellerProfile(context, item.getOwner());
        }
    }
}
