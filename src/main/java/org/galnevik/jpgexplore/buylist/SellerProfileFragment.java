/*
 * Shows one seller's profile, found by the name in the SellerFilter arguments: avatar, name,
 * country name, payment systems and contacts. From it the user can copy a contact to the clipboard
 * or open the seller's other lots or the full seller list. onViewReady adds a help tip before
 * calling the base setup, binds the views, then calls showSeller. showSeller keeps the found
 * seller in a field for the other-lots button. onDestroy removes the click listeners set up in
 * onViewReady.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.model.Alert;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.list.adapter.ContactAdapter;
import org.galnevik.jpgexplore.filter.SellerFilter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

import app.cache.store.HangarItemStore;
import app.model.NameValue;
import app.model.Seller;

public final class SellerProfileFragment extends HelpTipFragment implements View.OnClickListener, ContactAdapter.ContactClickListener {

    public static final FragmentFactory FACTORY = new SellerProfileFactory();

    private HangarItemStore sellerIndex;

    private AsyncImageView avatarView;

    private TextView nameView;

    private TextView countryView;

    private TextView paymentView;

    private Button otherLotsButton;

    private Button allSellersButton;

    private ListRecyclerView contactsList;

    private final ContactAdapter contactsAdapter = new ContactAdapter();

    /**
     * Last seller looked up. It stays null when the arguments give no name, and the lookup's null
     * result is stored as is. While it is null the other-lots button does nothing.
     */
    private Seller seller;

    /**
     * Static and context-driven, so a missing context or clipboard service simply skips the copy.
     * The clip label is the contact name, and the clip text is the value's toString().
     */
    private static void copyContact(Context context, NameValue contact) {
        if (context != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(contact.name, contact.value.toString()));

                String contactMessage = context.getString(R.string.contact_copied_clipboard, contact.name);

                Toast.makeText(context, contactMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showSeller(SellerFilter sellerName) {
        String sellerValue = sellerName.getSellerName();

        if (sellerValue != null) {
            // Overwrites the field even when the lookup returns null, which clears any earlier
            // seller.
            seller = sellerIndex.getHangar(sellerValue);
        }

        Seller seller = this.seller;

        // When no seller is found, the views keep whatever the layout or an earlier call put
        // there.
        if (seller != null) {
            avatarView.setImageUrl(seller.getAvatarUrl());

            nameView.setText(seller.getName());

            // A null country sets null text, which clears the view instead of looking up a country
            // name.
            countryView.setText(seller.getCountry() != null ? UiHelper.countryName(seller.getCountry()) : null);

            paymentView.setText(seller.getPaymentSystems());

            contactsAdapter.setItems(seller.getContacts());
        }
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        // Added ahead of the base setup call, so the tip is in place when super.onViewReady runs.
        Alert.Builder helpTipBuilder = Alert.Builder.create();

        helpTipBuilder.setCode(R.string.help_contact_seller);

        addHelpTip(helpTipBuilder.build());

        super.onViewReady(context, view, savedState);

        AppComponent appComponent = AppComponentImpl.get(context);

        sellerIndex = appComponent.getHangarItemStore();

        contactsList = view.findViewById(R.id.contacts_list);

        contactsList.setLayoutManager(new ListLayoutManager(context));

        avatarView = view.findViewById(R.id.seller_avatar);
        avatarView.setPlaceholderIcon(R.drawable.icon_trader);

        nameView = view.findViewById(R.id.seller_name);
        countryView = view.findViewById(R.id.seller_country);
        paymentView = view.findViewById(R.id.seller_payment_system);
        otherLotsButton = view.findViewById(R.id.seller_other_lots);
        allSellersButton = view.findViewById(R.id.show_all_sellers);

        contactsList.setAdapter(contactsAdapter);
        contactsList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        otherLotsButton.setOnClickListener(this);
        allSellersButton.setOnClickListener(this);

        contactsAdapter.setContactClickListener(this);

        SellerFilter filter = SellerFilter.fromBundle(getArguments());

        if (filter != null) {
            showSeller(filter);
        }

        // Only the contacts scroll is restored. The seller itself is looked up again from the
        // arguments on every view setup.
        if (savedState != null) {
            contactsList.restoreState(savedState);
        }
    }

    @Override
    public void onContactClick(View view, NameValue item, boolean longClick) {
        // Only the contact name view copies, and short and long clicks are treated alike.
        if (view.getId() == R.id.contact_name) {
            copyContact(getContext(), item);
        }
    }

    @Override
    public boolean onSaveState(Bundle outState) {
        super.onSaveState(outState);

        contactsList.saveState(outState);

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Ignored until a seller has been found.
            case R.id.seller_other_lots: {
                if (seller != null) {
                    AppNavigator.openSellerLots(getContext(), seller.getName());
                }
                break;
            }
            case R.id.show_all_sellers: {
                // The (String) cast picks the openSellerList overload that takes a String for the
                // null country.
                AppNavigator.openSellerList(getContext(), (String) null);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.seller_profile_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops the listeners set in onViewReady before the base teardown.
        contactsAdapter.setContactClickListener(null);

        otherLotsButton.setOnClickListener(null);
        allSellersButton.setOnClickListener(null);

        super.onDestroy();
    }
}
