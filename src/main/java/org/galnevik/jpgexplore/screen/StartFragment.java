/*
 * Drives the start screen: the start mode from StartModeArgs decides which status text, start or
 * retry button, restore button and action buttons are shown. Start hands off to the activity's
 * data load. Restore reads the saved browsing state file through the resource loader, and its
 * result is passed to tasks posted on mainHandler. A sign-in controller reports the signed
 * account, sign-out and sign-in progress through the listener interfaces this class implements,
 * and the account panel is shown only when that account is accepted. pendingRequest and the
 * handler's queue are the shared async state, and cancelPendingRequest clears both before each new
 * request and on close.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.hangar.cache.SyncController;
import app.hangar.cache.ShipLoader.LoadListener;
import app.hangar.cache.ShipLoader.ShipRecord;
import app.cache.store.ShipCollection;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.galnevik.jpgexplore.MainActivity;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.FragmentStack;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.navigation2.Navigator;
import org.galnevik.jpgexplore.loader.ResourceLoader;
import org.galnevik.jpgexplore.args.StartModeArgs;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.BrowsingStateProvider;
import org.galnevik.jpgexplore.app.state.GoogleSignInManager;
import org.galnevik.jpgexplore.ui.AsyncImageView;

public final class StartFragment extends HelpTipFragment
        implements View.OnClickListener, ResultListener<File, FragmentStack>, LoadListener, app.hangar.cache.ShipLoader.ResultListener, View.OnLongClickListener {
    private static final String LOG_TAG = "A";

    public static final FragmentFactory FACTORY = new ShipFragmentFactory();

    /**
     * Services taken from the app component in onViewReady; every method that uses them relies on
     * that call having run first.
     */
    private BrowsingStateProvider fileSource;
    private ResourceLoader exploreLoader;
    private ShipCollection accountManager;
    private SyncController accessChecker;

    private Navigator mFragmentManager;

    private View settingsButton;
    private Button startButton;
    private Button restoreButton;
    private TextView statusReport;
    private ImageView waiterImage;
    private View signedSellerInfoPanel;

    private ImageButton importButton;
    private ImageButton hangarsButton;
    private ImageButton marketButton;
    private ImageButton sellersButton;

    private GoogleSignInManager signInController;
    /**
     * Created in onViewReady on the thread running it; loader callbacks post their work here, and
     * cancelPendingRequest drops whatever is still queued.
     */
    private Handler mainHandler;

    /**
     * Handle of the running state-file load, kept so that a newer request or a close can
     * unregister it; it is null when nothing is pending.
     */
    private ListenerHandle<File, FragmentStack> pendingRequest;

    public StartFragment() {
    }

    private void showMessage(int msgId, Object... msgArgs) {
        // Formats the string resource with the given arguments and shows it as a short toast.
        Toast.makeText(getContext(), getResources().getString(msgId, msgArgs), Toast.LENGTH_SHORT).show();
    }

    /**
     * Attaches the given screen stack to the activity through the navigator; a missing activity
     * and a failed attach both end in the error status.
     */
    void openScreen(FragmentStack screenInfo) {
        cancelPendingRequest();

        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null && this.mFragmentManager.attach(activity, screenInfo)) {
            // do nothing
        } else {
            showError();
        }
    }

    private void showSellerAccount(ShipRecord account) {
        // The panel is shown only when an account is given, the collection reports loaded and
        // addShipRecord accepts the account. These are checked in that order, so addShipRecord is
        // never called for a null account or before loading. In every other case the waiter image
        // takes the panel's place.
        if (!(account != null && this.accountManager.isLoaded() && this.accessChecker.addShipRecord(account))) {
            this.waiterImage.setVisibility(View.VISIBLE);
            this.signedSellerInfoPanel.setVisibility(View.GONE);
        } else {
            this.waiterImage.setVisibility(View.GONE);
            this.signedSellerInfoPanel.setVisibility(View.VISIBLE);

            final TextView signedAccountName = this.signedSellerInfoPanel.findViewById(R.id.seller_account_name);
            signedAccountName.setText(account.name);

            final AsyncImageView signedAccountPhoto = this.signedSellerInfoPanel.findViewById(R.id.seller_account_photo);
            // A malformed photo address is logged, and the photo keeps only the placeholder set
            // just before it.
            try {
                signedAccountPhoto.setPlaceholderIcon(R.drawable.icon_trader);
                if (account.label != null) {
                    signedAccountPhoto.setImageUrl(new URL(account.label));
                } else {
                    signedAccountPhoto.setImageUrl(null);
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Invalid google account photo url: ", e);
            }
        }
    }

    /**
     * Besides the four action buttons, this also controls the long press on the waiter image,
     * which starts sign-in, and the tap and long press on the account panel. Those gestures
     * therefore work only while the actions are visible.
     */
    private void setActionsVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;

        this.importButton.setVisibility(visibility);
        this.hangarsButton.setVisibility(visibility);
        this.marketButton.setVisibility(visibility);
        this.sellersButton.setVisibility(visibility);

        this.waiterImage.setOnLongClickListener(visible ? this : null);
        this.signedSellerInfoPanel.setOnClickListener(visible ? this : null);
        this.signedSellerInfoPanel.setOnLongClickListener(visible ? this : null);
    }

    private static String getVersionLabel() {
        return String.format(Locale.getDefault(), "v%s", "0.0632");
    }

    /**
     * Unregisters the pending load and removes every callback and message queued on mainHandler,
     * so a task posted for an earlier request never runs after a new request or a close.
     */
    private void cancelPendingRequest() {
        if (this.pendingRequest != null) {
            this.pendingRequest.unregister(false);
            this.pendingRequest = null;
        }
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    final void showError() {
        // Any load is cancelled first, so a late result cannot replace the error status.
        cancelPendingRequest();

        this.statusReport.setVisibility(View.VISIBLE);
        this.statusReport.setText(R.string.error_status);
    }

    private void restoreExplore() {
        cancelPendingRequest();

        // The navigator's current top factory becomes the target for the restored stack, and the
        // loader reports back through onSuccess or onFailure.
        final FragmentFactory lastUsedTarget = this.mFragmentManager.getTop();
        final File exploreStateFile = this.fileSource.getBrowsingStateFile();
        this.pendingRequest = this.exploreLoader.loadFile(exploreStateFile, lastUsedTarget, this);
    }

    private void startImport() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The sign-in intent is started from the activity, so its result is delivered to the
            // activity and not to this fragment.
            activity.startActivityForResult(this.signInController.createSignInIntent(), 1);
        }
    }

    private void signOut() {
        this.signInController.signOut();
    }

    private void startExplore() {
        // Any pending restore is dropped before the activity starts its data load.
        cancelPendingRequest();

        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.loadDataIfNeeded(true);
        }
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedInstanceState) {
        super.onViewReady(context, view, savedInstanceState);

        // The services are fetched before any view handler or listener below can use them.
        final AppComponent appComponent = AppComponentImpl.get(context);
        this.fileSource = appComponent.getBrowsingStateProvider();
        this.exploreLoader = appComponent.getResourceLoader();
        this.mFragmentManager = appComponent.getNavigator();
        this.accountManager = appComponent.getShipCollection();
        this.signInController = appComponent.getGoogleSignInManager();
        this.accessChecker = appComponent.getSyncController();

        final TextView version = view.findViewById(R.id.app_version);
        version.setText(getVersionLabel());

        this.settingsButton = view.findViewById(R.id.settings_button);

        this.startButton = view.findViewById(R.id.start_button);
        this.restoreButton = view.findViewById(R.id.restore_button);
        this.statusReport = view.findViewById(R.id.status_report);

        this.waiterImage = view.findViewById(R.id.waiter_image);
        this.signedSellerInfoPanel = view.findViewById(R.id.signed_seller_info_panel);

        this.importButton = view.findViewById(R.id.import_button);
        this.hangarsButton = view.findViewById(R.id.hangars_button);
        this.marketButton = view.findViewById(R.id.market_button);
        this.sellersButton = view.findViewById(R.id.sellers_button);

        // Created before the buttons get listeners, so a restore started from them can always post
        // its result.
        this.mainHandler = new Handler();

        this.settingsButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.importButton.setOnClickListener(this);
        this.hangarsButton.setOnClickListener(this);
        this.marketButton.setOnClickListener(this);
        this.sellersButton.setOnClickListener(this);

        // Both sign-in listeners are set before refreshSignIn below, so its outcome reaches this
        // fragment.
        this.signInController.setSignInListener((LoadListener) this);
        this.signInController.setSignOutListener((app.hangar.cache.ShipLoader.ResultListener) this);

        final StartModeArgs args = StartModeArgs.fromBundle(getArguments());
        if (args != null) {
            // 0: loading, 1: ready to start, 2: loading failed
            switch (args.getStartMode()) {
                case 0:
                    this.statusReport.setVisibility(View.VISIBLE);
                    this.statusReport.setText(R.string.loading_status);

                    this.startButton.setVisibility(View.GONE);
                    this.restoreButton.setVisibility(View.GONE);
                    setActionsVisible(false);
                    break;
                case 1:
                    this.statusReport.setVisibility(View.GONE);

                    this.startButton.setVisibility(View.VISIBLE);
                    this.startButton.setText(R.string.start_explore);

                    // Restore is offered only when a saved browsing state file exists on disk.
                    final boolean hasExploreState = this.fileSource.getBrowsingStateFile().exists();

                    this.restoreButton.setVisibility(hasExploreState ? View.VISIBLE : View.GONE);

                    setActionsVisible(true);
                    break;
                case 2:
                    this.statusReport.setVisibility(View.VISIBLE);
                    this.statusReport.setText(R.string.error_status);

                    this.startButton.setVisibility(View.VISIBLE);
                    this.startButton.setText(R.string.retry_explore);

                    this.restoreButton.setVisibility(View.GONE);
                    setActionsVisible(false);
                    break;
            }
        }

        // Shows the currently known account at once; refreshSignIn may later report a newer one
        // through onRecord.
        showSellerAccount(this.signInController.getSignedAccount());

        this.signInController.refreshSignIn();
    }

    @Override
    public void onRecord(ShipRecord account) {
        showSellerAccount(account);
    }

    /**
     * Loader callbacks do no work directly; each posts a task to mainHandler, so the work runs on
     * that handler's thread and can still be cancelled by cancelPendingRequest.
     */
    @Override
    public void onFailure(File key, int errorCode) {
        this.mainHandler.post(new ShipRefreshTask(StartFragment.this));
    }

    /**
     * The loaded screen stack is handed to the posted task.
     */
    @Override
    public void onSuccess(File key, FragmentStack req) {
        this.mainHandler.post(new ShipLoadTask(this, req));
    }

    /**
     * A successful sign-out hides the account panel and brings back the waiter image; a failed one
     * leaves the screen unchanged.
     */
    @Override
    public void onResult(boolean success) {
        if (success) {
            showSellerAccount(null);
        }
    }

    @Override
    public void onProgress(boolean success, int errorCode) {
        // Codes 0 and 1 always show their own message, whatever success says; any other code shows
        // the generic error only when success is false and stays silent otherwise.
        switch (errorCode) {
            case 0:
                showMessage(R.string.sign_in_no_granted_access);
                break;
            case 1:
                showMessage(R.string.sign_in_wrong_seller_user);
                break;
            default:
                if (!success) {
                    showMessage(R.string.sign_in_error);
                }
                break;
        }
    }

    @Override
    public void onClose() {
        // Clears every listener set by onViewReady or setActionsVisible and detaches from the
        // sign-in controller. It then cancels any pending load and queued task before the base
        // class closes.
        this.waiterImage.setOnLongClickListener(null);
        this.signedSellerInfoPanel.setOnClickListener(null);
        this.signedSellerInfoPanel.setOnLongClickListener(null);

        this.signInController.setSignOutListener((app.hangar.cache.ShipLoader.ResultListener) null);
        this.signInController.setSignInListener((LoadListener) null);

        this.settingsButton.setOnClickListener(null);

        this.startButton.setOnClickListener(null);
        this.restoreButton.setOnClickListener(null);

        this.importButton.setOnClickListener(null);
        this.hangarsButton.setOnClickListener(null);
        this.marketButton.setOnClickListener(null);
        this.sellersButton.setOnClickListener(null);

        cancelPendingRequest();

        super.onClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_button:
                AppNavigator.openSettings(getContext());
                break;
            case R.id.start_button:
                startExplore();
                break;
            case R.id.restore_button:
                restoreExplore();
                break;
            case R.id.signed_seller_info_panel:
                final ItemSelectionFilter.Builder sellerFilter = new ItemSelectionFilter.Builder();
                sellerFilter.setMode(0);
                AppNavigator.openSellerItems(getContext(), sellerFilter);
                break;
            case R.id.import_button:
                AppNavigator.openImportData(getContext());
                break;
            case R.id.hangars_button:
                AppNavigator.openHangarList(getContext());
                break;
            case R.id.market_button:
                AppNavigator.openMarket(getContext());
                break;
            case R.id.sellers_button:
                AppNavigator.openSellerList(getContext(), (String) null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_fragment, container, false);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the waiter image starts sign-in and one on the account panel signs out;
        // both are consumed, and a long press on any other view is not.
        switch (view.getId()) {
            case R.id.waiter_image:
                startImport();
                return true;
            case R.id.signed_seller_info_panel:
                signOut();
                return true;
        }
        return false;
    }
}
