/*
 * Shows one ship's details and lets the user jump from them to related lists. onViewReady wires
 * the views and takes the ship collection and favorites set from the app component. It then reads
 * ShipArgs from the fragment arguments and fills the screen through showShip, which also stores
 * the ship in currentShip. Every click handler later reads currentShip to build its navigation
 * call, and the favorite star both toggles the stored flag and reflects it. onClose detaches all
 * listeners that onViewReady set, then hands over to the base class.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.model.Ship;
import app.cache.store.SelectionSet;
import app.cache.store.ShipCollection;

import java.util.ArrayList;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.SpecsAdapter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.model.Alert;
import org.galnevik.jpgexplore.args.ShipArgs;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

public final class BasicShipInfoFragment extends HelpTipFragment
        implements View.OnClickListener, SpecsAdapter.SpecClickListener, View.OnLongClickListener {
    /**
     * Help tips shared by every instance and built once in the static block; they keep the order
     * in which they are added there.
     */
    private static final ArrayList<Alert> helpItems;

    public static final FragmentFactory FACTORY;

    private ShipCollection shipRepository;

    private SelectionSet favorites;
    private ListRecyclerView specList;
    private SpecsAdapter specAdapter;

    private TextView shipNameView;
    private TextView shipManufacturerView;
    private TextView shipTypeView;
    private TextView shipSizeView;

    private Button hardpointsButton;
    private Button moreInfoButton;

    private AsyncImageView shipImage;
    private ImageView favoriteButton;

    /**
     * Ship found for the argument id; it stays null when the lookup fails or there are no
     * arguments, and every click handler reads it.
     */
    private Ship currentShip;

    static {
        helpItems = new ArrayList<>();
        // One builder is reused, and each build call comes right after the setCode for its own
        // tip.
        final Alert.Builder helpBuilder = Alert.Builder.create();

        helpBuilder.setCode(R.string.help_basic_ship_info_details);
        helpItems.add(helpBuilder.build());

        helpBuilder.setCode(R.string.help_basic_ship_info_specification);
        helpItems.add(helpBuilder.build());

        helpBuilder.setCode(R.string.help_basic_ship_info_name);
        helpItems.add(helpBuilder.build());

        helpBuilder.setCode(R.string.help_basic_ship_info_manufacturer);
        helpItems.add(helpBuilder.build());

        helpBuilder.setCode(R.string.help_basic_ship_info_size_type);
        helpItems.add(helpBuilder.build());

        // Screen factory that creates this fragment and its ShipArgs for the navigation layer.
        FACTORY = new ScreenFactory();
    }

    public BasicShipInfoFragment() {
    }

    private void showShip(ShipArgs params) {
        // The ship is looked up by the id in the arguments; when none is found, nothing below runs
        // and the views keep their layout defaults.
        this.currentShip = this.shipRepository.getShip(params.getShipId());
        if (this.currentShip != null) {
            this.specAdapter.setShip(this.currentShip);

            // A ship with an empty hardpoint list gets no hardpoints button, so that screen is
            // never opened for it from here.
            this.hardpointsButton.setVisibility(this.currentShip.getHardpoints().isEmpty() ? View.GONE : View.VISIBLE);

            this.shipImage.setImageUrl(this.currentShip.getImageUrl());

            this.shipNameView.setText(this.currentShip.getDisplayName());
            this.shipManufacturerView.setText(this.currentShip.getManufacturer().getSafeName());
            this.shipTypeView.setText(this.currentShip.getType());
            this.shipSizeView.setText(this.currentShip.getSize());

            // The star's selected state mirrors the stored favorite flag for this ship id.
            this.favoriteButton.setSelected(this.favorites.isFavorite(Ship.idOf(this.currentShip)));
        }
    }

    /**
     * Flips the stored favorite flag and returns the new value for the star; an id of -1 skips the
     * store and returns false. Example: ship 42, not yet a favorite, gives favorite = true, which
     * is saved and returned, so the star turns selected.
     */
    private boolean toggleFavorite(int shipId) {
        boolean favorite = false;
        if (shipId != -1) {
            favorite = !this.favorites.isFavorite(shipId);
            this.favorites.setFavorite(shipId, favorite);
        }
        return favorite;
    }

    @Override
    public void onSpecClick(int specRecord) {
        // Opens the ships that share the clicked spec, passing the current ship's id along with
        // the spec record.
        AppNavigator.openShipsBySpec(getContext(), specRecord, Ship.idOf(this.currentShip));
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedInstanceState) {
        // The tips are handed over before the base class runs its own view setup.
        setHelpTips(helpItems);

        super.onViewReady(context, view, savedInstanceState);

        final AppComponent appComponent = AppComponentImpl.get(context);
        this.shipRepository = appComponent.getShipCollection();
        this.favorites = appComponent.getSelectionSet();

        this.specList = view.findViewById(R.id.spec_recycler_view);
        this.specList.setLayoutManager(new ListLayoutManager(context));

        // The adapter must exist before showShip runs, because showShip fills it with the ship's
        // specs.
        this.specAdapter = new SpecsAdapter(context);
        this.specAdapter.setListener(this);
        this.specList.setAdapter(this.specAdapter);

        this.shipNameView = view.findViewById(R.id.ship_name);
        this.shipNameView.setOnClickListener(this);
        this.shipManufacturerView = view.findViewById(R.id.ship_manufacturer);
        this.shipManufacturerView.setOnClickListener(this);
        this.shipTypeView = view.findViewById(R.id.ship_type);
        this.shipTypeView.setOnClickListener(this);
        this.shipSizeView = view.findViewById(R.id.ship_size);
        this.shipSizeView.setOnClickListener(this);

        this.hardpointsButton = view.findViewById(R.id.ship_hardpoints_info);
        this.hardpointsButton.setOnClickListener(this);
        this.moreInfoButton = view.findViewById(R.id.ship_more_info);
        this.moreInfoButton.setOnClickListener(this);

        this.shipImage = view.findViewById(R.id.ship_image);
        this.shipImage.setPlaceholderIcon(R.drawable.icon_ship);
        this.shipImage.setOnClickListener(this);

        this.favoriteButton = view.findViewById(R.id.ship_favorite);
        this.favoriteButton.setOnClickListener(this);
        this.favoriteButton.setOnLongClickListener(this);
        // The star starts unselected; showShip sets its real state when a ship is found.
        this.favoriteButton.setSelected(false);

        final ShipArgs args = ShipArgs.fromBundle(getArguments());
        if (args != null) {
            showShip(args);
        }

        final DividerItemDecoration lineDecor = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        this.specList.addItemDecoration(lineDecor);

        // The saved list state is restored only after the adapter holds the ship's specs, so it
        // applies to a filled list.
        if (savedInstanceState != null) {
            this.specList.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onSaveState(Bundle state) {
        super.onSaveState(state);

        this.specList.saveState(state);

        return true;
    }

    @Override
    public void onClose() {
        // Clears every listener that onViewReady set, so the views and the adapter stop calling
        // back into this fragment once it closes.
        if (this.specAdapter != null) {
            this.specAdapter.setListener(null);
        }

        this.shipNameView.setOnClickListener(null);
        this.shipManufacturerView.setOnClickListener(null);
        this.shipTypeView.setOnClickListener(null);
        this.shipSizeView.setOnClickListener(null);

        this.hardpointsButton.setOnClickListener(null);
        this.moreInfoButton.setOnClickListener(null);

        this.shipImage.setOnClickListener(null);

        this.favoriteButton.setOnClickListener(null);
        this.favoriteButton.setOnLongClickListener(null);

        super.onClose();
    }

    @Override
    public void onClick(View view) {
        // Each tappable detail opens a list filtered by that value of the current ship; the image
        // and the more-info button share the preview screen.
        switch (view.getId()) {
            case R.id.ship_name:
                AppNavigator.openChassisShips(getContext(), this.currentShip);
                break;
            case R.id.ship_manufacturer:
                AppNavigator.openManufacturerShips(getContext(), Ship.manufacturerIdOf(this.currentShip), false);
                break;
            case R.id.ship_type:
                AppNavigator.openShipsByType(getContext(), this.currentShip);
                break;
            case R.id.ship_size:
                AppNavigator.openShipsWithSize(getContext(), this.currentShip);
                break;
            case R.id.ship_favorite:
                // The star shows whatever toggleFavorite returns, so it stays unselected when the
                // id is -1.
                this.favoriteButton.setSelected(toggleFavorite(Ship.idOf(this.currentShip)));
                break;
            case R.id.ship_image:
            case R.id.ship_more_info:
                AppNavigator.openShipPreview(getContext(), Ship.idOf(this.currentShip));
                break;
            case R.id.ship_hardpoints_info:
                AppNavigator.openShipHardpoints(getContext(), Ship.idOf(this.currentShip));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.basic_ship_info_fragment, container, false);
    }

    @Override
    public boolean onLongClick(View view) {
        // Only a long press on the star is consumed, opening the favorites list; any other view
        // returns false, so normal handling goes on.
        switch (view.getId()) {
            case R.id.ship_favorite:
                AppNavigator.openFavoriteShips(getContext(), Ship.idOf(this.currentShip));
                return true;
        }
        return false;
    }
}
