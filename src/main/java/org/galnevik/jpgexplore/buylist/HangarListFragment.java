/*
 * Shows the hangar names as a checkable, filterable list and runs bulk actions on the checked
 * ones. onViewReady takes the hangar API, the default store and the sync controller from the app
 * component, wires the adapter, filter bar and info panel, and fills the adapter from hangarRepo;
 * later reloads go through refreshSelection. A panel action opens an actions dialog, and the
 * chosen row comes back through onClick(DialogInterface, int) to the rename, delete, send, share,
 * stats or sell-list steps. Each dialog opened here is handed to dialogStack, which that click
 * handler and onClose dismiss. HangarApi callbacks reload the list or set per-hangar send states,
 * and onClose detaches every adapter listener before the base close.
 */
package org.galnevik.jpgexplore.buylist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.list.adapter.HangarListAdapter;
import org.galnevik.jpgexplore.list.adapter.SearchableListener;
import org.galnevik.jpgexplore.list.adapter.SomeoneElseListener;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.galnevik.jpgexplore.navigation.SelectionPanelUpdater;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;
import org.galnevik.jpgexplore.ui.dialog.ChoiceAdapter;
import org.galnevik.jpgexplore.ui.dialog.ChoiceItem;
import org.galnevik.jpgexplore.ui.dialog.DialogHolder;
import org.galnevik.jpgexplore.ui.dialog.InputTextDialog;

import app.cache.store.HangarStore;
import app.data.filter.CompositeFilter;
import app.data.filter.rules.NameFilter;
import app.hangar.cache.HangarApi;
import app.hangar.cache.SyncController;
import app.model.AccessCode;
import app.model.ItemStats;
import app.model.TradeItem;
import app.util.validation.NameValidator;

public final class HangarListFragment extends HelpTipFragment implements View.OnClickListener,
	ItemsFilterBar.OnFilterChangeListener, SelectedInfoPanel.ActionListener, HangarListAdapter.ItemClickListener, HangarListAdapter.SelectionListener,
			SearchableListener, SomeoneElseListener, DialogInterface.OnClickListener, HangarApi.FileMoveCallback, HangarApi.CleanupCallback, HangarApi.ConvertCallback {

	private ListRecyclerView hangarList;
	private SelectedInfoPanel infoPanel;
	private ItemsFilterBar filterBar;
	/**
	 * Source of hangar names, ownership sets, files and stats. It is set in onViewReady, so
	 * nothing that reads it may run before that.
	 */
	@SuppressWarnings("WeakerAccess") HangarApi hangarRepo;
	private HangarStore itemStore;
	/**
	 * Checks item ownership and adds items in addToSellList; its signed-in state is also passed to
	 * the actions dialog.
	 */
	private SyncController sellManager;
	/**
	 * Holds the dialog this fragment most recently opened; it is dismissed at the start of every
	 * actions-dialog click and in onClose.
	 */
	final DialogHolder dialogStack = new DialogHolder();
	/**
	 * Adapter that holds the list rows, checked names, check mode, filter text, sort order and
	 * per-hangar send state; every bulk action reads its checked names from here.
	 */
	private final HangarListAdapter selection = new HangarListAdapter();
	public static final FragmentFactory FACTORY = new ItemDialogFactory();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hangar_names_list_fragment, container, false);
	}

	/**
	 * Fills args into the string resource's format before showing a short toast, e.g.
	 * error_send_hangar with a hangar name puts that name into the message.
	 */
	private void showToast(int msg, Object... args) {
		String str = getResources().getString(msg, args);
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Prefills the current name and caps input at 32 characters. RenameValidator checks each
	 * entered text, and the OK listener is given the original name so it knows which hangar to
	 * rename.
	 */
	private void showRenameDialog(Context context, final String hangarName) {
		InputTextDialog.InputTextBuilder builder = new InputTextDialog.InputTextBuilder(context);
		builder.setTitle(R.string.rename_hangar);
		builder.setValidator(new RenameValidator(hangarRepo, hangarName));
		builder.setMaxLength(32);
		builder.setNegativeButton(R.string.button_cancel, new CancelClickListener(this));
		builder.setPositiveButton(R.string.button_ok, new RenameClickListener(this, hangarName));
		InputTextDialog dialog = builder.build();
		dialog.setText(hangarName);
		dialog.show();
		dialogStack.setDialog(dialog);
	}

	/**
	 * Lists the given names as plain rows with no row click listener and asks for confirmation;
	 * Cancel is the neutral button, and the OK listener receives the same collection.
	 */
	private void showDeleteDialog(Context context, Collection<String> hangars) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.question_delete_hangar);

		// The names are copied into an ArrayList because ArrayAdapter takes a List, not any
		// Collection.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(hangars));
		builder.setAdapter(adapter, null);

		// Set up the buttons
		builder.setNeutralButton(R.string.button_cancel, new DismissClickListener(this));
		builder.setPositiveButton(R.string.button_ok, new SellAllClickListener(this, hangars));

		dialogStack.setDialog(builder.show());
	}

	// Each hangar is marked pending; it turns to error when the transfer cannot be started.
	@SuppressWarnings("WeakerAccess")
	void moveHangars(Collection<String> hangars, String newHangarName) {

		// Each hangar is started on its own, so one failed start does not stop the rest; a false
		// return marks only that row ERROR, while a started one is later set by onConverted.
		for (String hangarName : hangars) {
			selection.setSendState(hangarName, HangarListAdapter.SendState.PENDING);
			// The cast picks the ConvertCallback role of this fragment, which implements several
			// HangarApi callback interfaces.
			if (!hangarRepo.convertHangar(hangarName, newHangarName, (HangarApi.ConvertCallback) this)) {
				selection.setSendState(hangarName, HangarListAdapter.SendState.ERROR);
			}
		}
	}

	/**
	 * Asks for the receiver's import password, capped at 16 characters and checked by
	 * ImportPasswordValidator; the text starts empty, and the OK listener receives the hangar
	 * names.
	 */
	private void showSendDialog(Context context, Collection<String> hangars) {
		InputTextDialog.InputTextBuilder builder = new InputTextDialog.InputTextBuilder(context);
		builder.setTitle(R.string.send_hangar);
		builder.setValidator(new ImportPasswordValidator());
		builder.setMaxLength(16);
		builder.setNegativeButton(R.string.button_cancel, new CloseClickListener(this));
		builder.setPositiveButton(R.string.button_ok, new RemoveClickListener(this, hangars));
		InputTextDialog dialog = builder.build();
		dialog.setHint(R.string.receiver_import_password);
		dialog.setText(null);
		dialog.show();
		dialogStack.setDialog(dialog);
	}

	/**
	 * Returns a string resource id for the first failing rule, or 0 when the text is accepted:
	 * empty text gives empty_import_password before AccessCode is consulted, and text AccessCode
	 * rejects gives wrong_import_password.
	 */
	private static final class ImportPasswordValidator implements InputTextDialog.TextValidator {

		@Override
		public int validate(String text) {
			if (text.isEmpty()) {
				return R.string.empty_import_password;
			}
			if (!AccessCode.isValidCode(text)) {
				return R.string.wrong_import_password;
			}
			return 0;
		}
	}

	/**
	 * Accepts the unchanged original name with no checks. A new name is rejected first if an
	 * existing hangar already has it, and only then if NameValidator refuses it, so a duplicate
	 * with bad characters reports already_exist.
	 */
	private static final class RenameValidator implements InputTextDialog.TextValidator {

		private final HangarApi repository;
		private final String originalName;

		RenameValidator(HangarApi repo, String hangarName) {
			repository = repo;
			originalName = hangarName;
		}

		@Override
		public int validate(String text) {
			if (!text.equals(originalName)) {
				Collection<String> hangars = repository.getHangarNames();
				if (hangars.contains(text)) {
					return R.string.already_exist;
				}
				if (!NameValidator.isValid(text)) {
					return R.string.invalid_characters;
				}
			}
			return 0;
		}
	}

	/**
	 * Only hangars in the secondary-ships set can be added; any other name gets a toast and
	 * nothing changes. Items are looked up with a single name rule, and an item counts only when
	 * sellManager owns it and updateShip reports success. The toast therefore shows how many were
	 * actually added, and a null query result shows 0.
	 */
	private void addToSellList(String hangarName) {
		Collection<String> availableList = hangarRepo.getSecondaryShips();
		if (!availableList.contains(hangarName)) {
			showToast(R.string.unable_add_not_own_items);
			return;
		}

		CompositeFilter<TradeItem> filter = new CompositeFilter<>(1);
		filter.add(new NameFilter(hangarName));
		List<TradeItem> items = itemStore.queryItems(filter, null);

		int numItems = 0;
		if (items != null) {
			for (TradeItem item : items) {
				if (sellManager.isOwned(item) && sellManager.updateShip(item, null, null)) {
					numItems++;
				}
			}
		}
		showToast(R.string.added_sell_item_count, numItems);
	}

	/**
	 * Turns each hangar's file into a content URI through the app's FileProvider authority,
	 * skipping hangars whose file is null or missing. Exactly one URI uses the single-item share;
	 * any other count, zero included, goes to the multi-item share.
	 */
	private void shareHangars(Context context, Collection<String> hangarNames) {
		ArrayList<Uri> uris = new ArrayList<>(hangarNames.size());
		for (String hangarName : hangarNames) {
			File shipZip = hangarRepo.getHangarFile(hangarName);
			if (shipZip != null && shipZip.exists()) {
				Uri uri = FileProvider.getUriForFile(context, "org.galnevik.jpgexplore.hangar_file_provider", shipZip);
				if (uri != null) {
					uris.add(uri);
				}
			}
		}

		if (uris.size() == 1) {
			AppNavigator.shareShip(context, getString(R.string.share_hangar),
					getString(R.string.share_hangar_dot), getString(R.string.one_hangar), uris.get(0), "application/jpeg-explorer-hangar");
		} else {
			AppNavigator.shareShips(context, getString(R.string.share_hangars),
					getString(R.string.share_hangars_dot), getString(R.string.one_hangar), uris, "application/jpeg-explorer-hangar");
		}
	}

	/**
	 * All given hangars fill one stats builder, so the dialog shows a single summary built from
	 * all of them rather than one per hangar.
	 */
	private void showStats(Context context, Collection<String> hangars) {
		ItemStats.ItemStatsBuilder summary = new ItemStats.ItemStatsBuilder();
		for (String hangar : hangars) {
			hangarRepo.fillShipStats(hangar, summary);
		}
		AlertDialog dialog = DialogFactory.showStatsDialog(context, summary.build());
		dialogStack.setDialog(dialog);
	}

	/**
	 * Reloads the names and the owned and secondary sets from hangarRepo in one call; used at
	 * setup and after the move and cleanup callbacks.
	 */
	private void refreshSelection() {
		selection.setHangars(hangarRepo.getHangarNames(), hangarRepo.getOwnedShips(), hangarRepo.getSecondaryShips());
	}

	@Override
	public void onViewReady(Context context, View view, Bundle savedInstanceState) {
		super.onViewReady(context, view, savedInstanceState);

		// These dependencies must be in place before refreshSelection or any listener registered
		// below can use them.
		AppComponent app = AppComponentImpl.get(context);
		hangarRepo = app.getHangarApi();

		itemStore = app.getDefaultHangarStore();
		sellManager = app.getSyncController();

		hangarList = (ListRecyclerView)view.findViewById(R.id.hangar_recycler_view);
		filterBar = (ItemsFilterBar)view.findViewById(R.id.hangar_list_bar);
		infoPanel = (SelectedInfoPanel)view.findViewById(R.id.hangar_selected_info);
		infoPanel.setProcessButtonText(R.string.process_selected);

		hangarList.setLayoutManager(new ListLayoutManager(context));
		// Initial check mode follows the pinned display setting.
		selection.setCheckMode(app.getDisplaySettings().pinned);
		selection.setItemClickListener(this);
		selection.setSelectionListener(this);
		selection.setSearchableListener(this);
		selection.setSomeoneElseListener(this);
		hangarList.setAdapter(selection);

		infoPanel.registerListeners();
		filterBar.addFilterWatcher();
		filterBar.setHeaderText(R.string.all_hangars);
		filterBar.setFilterHintText(R.string.search_hangar_filter);
		filterBar.setOnFilterChangeListener(this);
		filterBar.setOnHeaderTextClickListener(this);

		// The list is filled before saved state is restored, and the restored filter is then
		// copied back into the filter bar so the bar and the adapter show the same filter text.
		refreshSelection();

		if (savedInstanceState != null) {
			selection.restoreState(savedInstanceState);
			hangarList.restoreState(savedInstanceState);
			filterBar.setFilterText(selection.getFilter());
		}

		// The panel is brought in line with the adapter's current selection before its action
		// listener is attached.
		SelectionPanelUpdater.updatePanel(infoPanel, selection);
		infoPanel.setSelectInfoPanelActionListener(this);
	}

	@Override
	public void onClick(View view) {
		// A click on the list header flips the sort direction; other views are ignored.
		switch (view.getId()) {
			case R.id.list_header:
				selection.setReverseSortOrder(!selection.isReverseSortOrder());
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(View view, String itemName, boolean hasCheckbox) {
		if (hasCheckbox) {
			selection.setCheckMode(!selection.isCheckMode());
			if (infoPanel != null) {
				SelectionPanelUpdater.updatePanel(infoPanel, selection);
			}
		} else {
			SellItemParams.Builder builder = new SellItemParams.Builder();
			builder.setMode(0);
			builder.setOwnerName(itemName);
			builder.setSellItemCountMode(SellItemParams.SellItemCountMode.AVAILABLE);
			AppNavigator.openHangarItems(getContext(), builder);
		}
	}

	@Override
	public void onFilterChanged(String newFilter) {
		selection.applyFilter(newFilter);
		// infoPanel is set to null in onClose, so every callback that updates it checks for null
		// first.
		if (infoPanel != null) {
			SelectionPanelUpdater.updatePanel(infoPanel, selection);
		}
	}

	@Override
	public void onSearchableChanged(String hangarName, boolean watched) {
		// The adapter's watched flag is stored inverted through setSelected.
		hangarRepo.setSelected(hangarName, !watched);
	}

	@Override
	public void onSomeoneElseChanged(String hangarName, boolean owned) {
		// Likewise the owned flag is stored inverted through setShipFlag.
		hangarRepo.setShipFlag(hangarName, !owned);
	}

	@Override
	public void onPanelAction(SelectedInfoPanel.Action action) {
		Context context;

		switch (action) {
			case select_all:
				selection.checkAll(true);
				break;
			case select_clear:
				selection.checkAll(false);
				break;
			case stop_selection:
				selection.setCheckMode(false);
				if (infoPanel != null) {
					SelectionPanelUpdater.updatePanel(infoPanel, selection);
				}
				break;
			case process_selected:
		        context = getContext();
				if (context != null) {
					// The checked names are copied into a new list, so the dialog gets a fixed
					// snapshot taken at the moment it opens.
					ArrayList<String> hangars = new ArrayList<>(selection.getCheckedNames());
					AlertDialog dialog = DialogFactory.showItemActionsDialog(context, hangars, sellManager.isSignedIn(), this);
					dialogStack.setDialog(dialog);
				}
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String hangarName;
		// The actions dialog is dismissed first, and then the choice is acted on only when the
		// clicked dialog lists ChoiceItems through a ChoiceAdapter and the context is still there.
		dialogStack.dismiss();
		Context context = getContext();
		ListAdapter adapter = ((AlertDialog)dialog).getListView().getAdapter();
		if (context == null || !(adapter instanceof ChoiceAdapter)) {
			return;
		}
		ChoiceItem item = ((ChoiceAdapter)adapter).getItem(which);
		if (item == null) {
			return;
		}

		// The item's text resource picks the action: sell and rename use only the first name the
		// checked collection yields, while the others get the whole checked collection.
		switch (item.textRes) {
			case R.string.sell_available_selected:
				hangarName = selection.getCheckedNames().iterator().next();
				addToSellList(hangarName);
				break;
			case R.string.rename_selected:
				hangarName = selection.getCheckedNames().iterator().next();
				showRenameDialog(context, hangarName);
				break;
		    case R.string.stats_selected:
			    showStats(context, selection.getCheckedNames());
			    break;
			case R.string.send_selected:
				showSendDialog(context, selection.getCheckedNames());
				break;
			case R.string.delete_selected:
				showDeleteDialog(context, selection.getCheckedNames());
				break;
			case R.string.share_selected:
				shareHangars(context, selection.getCheckedNames());
				break;
			default:
				break;
		}
	}

	@Override
	public void onMoved(boolean result, String oldHangarName, String newHangarName) {
		// The result flag is ignored; the list is reloaded either way.
		refreshSelection();
	}

	@Override
	public void onCleaned(boolean result, Collection<String> hangars) {
		refreshSelection();
	}

	@Override
	public void onConverted(boolean result, String hangarName, String newHangarName) {
		// Completes the send state that moveHangars set to PENDING; a failure also names the
		// hangar in a toast.
		if (result) {
			selection.setSendState(hangarName, HangarListAdapter.SendState.COMPLETE);
		} else {
			selection.setSendState(hangarName, HangarListAdapter.SendState.ERROR);
			showToast(R.string.error_send_hangar, hangarName);
		}
	}

	@Override
	public void onSelectionChanged() {
		if (infoPanel != null) {
			SelectionPanelUpdater.updatePanel(infoPanel, selection);
		}
	}

	@Override
	public boolean onSaveState(Bundle outState) {
		// Adapter and list state go into the same bundle that onViewReady restores from.
		super.onSaveState(outState);
		selection.saveState(outState);
		hangarList.saveState(outState);
		return true;
	}

	@Override
	public void onClose() {
		// Clearing the adapter listeners stops it calling back into this fragment after close; the
		// panel is closed and set to null, and any open dialog is dismissed before the base close.
		selection.setItemClickListener(null);
		selection.setSelectionListener(null);
		selection.setSearchableListener(null);
		selection.setSomeoneElseListener(null);
		filterBar.close();
		if (infoPanel != null) {
			infoPanel.close();
			infoPanel = null;
		}
		dialogStack.dismiss();
		super.onClose();
	}
}
