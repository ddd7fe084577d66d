/*
 * Main activity that routes launch and new intents into navigation once ship data allows it.
 * Intents that cannot be handled yet go into a deferred list, which holds at most one intent after
 * each addDeferredIntent call, is saved and restored across recreation, and is replayed by
 * handleIntentAndDeferred. The ship query reports loads to this activity only between onStart and
 * onStop. onStart, loadDataIfNeeded and those callbacks choose a start-screen mode through
 * switchToStartFragment, and they replay intents only when it returns true.
 */
package org.galnevik.jpgexplore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import app.hangar.cache.ShipQuery;
import app.cache.loader.ResultListener;
import app.model.LoadPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.intent.DeepLinkHandler;
import org.galnevik.jpgexplore.intent.HangarIntentParser;
import org.galnevik.jpgexplore.model.SelectionInfo;
import org.galnevik.jpgexplore.navigation2.FragmentStack;
import org.galnevik.jpgexplore.navigation2.Navigator;
import org.galnevik.jpgexplore.args.StartModeArgs;
import org.galnevik.jpgexplore.navigation.AnalyticsLogger;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.LocaleUtils;

public final class MainActivity extends AppCompatActivity implements ShipQuery.ShipVisitor, ResultListener<File, Void> {
    /**
     * Debug logging guard; it is false, so every DEBUG branch is skipped.
     */
    private static final Boolean DEBUG = false;
    private AppComponent appState;
    /**
     * Starts true so the first onStart runs the start-screen check. onStart clears it, and onStop
     * sets it again only when the query has nothing more.
     */
    private boolean activeAutoload = true;
    private DeepLinkHandler deepLinkHandler;
    private final List<Intent> deferredIntents = new LinkedList();
    /**
     * Keeps the result of the last parseIntent, whose source and URI are read later by
     * openHangarIfPermitted, openExternalHangar and the permission result.
     */
    private final HangarIntentParser shortcutHandler = new HangarIntentParser();
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Returns false while a permission request is pending; the request code comes back in
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(int requestCode) {
        // Runtime permissions start at API 23; older versions grant at install time, so the check
        // passes there; after API 28 shared files need no storage permission. 0 is PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                Log.v(TAG, "Storage permission is granted");
                return true;
            }
            Log.v(TAG, "Storage permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }
        Log.v(TAG, "Storage permission is granted");
        return true;
    }

    private void showToast(int messageId) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, messageId, 0).show();
    }

    private void addDeferredIntent(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "addDeferredIntents: " + intent);
        }
        // Clearing first keeps only the newest intent, so any earlier deferred intent is dropped.
        this.deferredIntents.clear();
        this.deferredIntents.add(intent);
    }

    private void handleIntent(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "handleIntent: " + intent);
        }
        // Intents with a null action are ignored entirely.
        String action = intent.getAction();
        if (action != null) {
            // Checks in order: a deep link, then a hangar shortcut, then a plain navigator push,
            // which happens only when the intent has extras; an action without extras does
            // nothing.
            if (this.deepLinkHandler.handleIntent(intent)) {
                handleShortcut();
                return;
            } else if (this.shortcutHandler.parseIntent(intent)) {
                openHangarIfPermitted();
                return;
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.appState.getNavigator().push(this, action, extras, intent.getFlags());
                    return;
                }
                return;
            }
        }
    }

    /**
     * Returns true only when the start-screen entry was on the navigator and was removed, after
     * which it is pushed again with the new mode. Otherwise the mode is attached to that name and
     * false is returned.
     */
    private boolean switchToStartFragment(int number) {
        if (DEBUG) {
            Log.d(TAG, "switchToStartFragment: " + number);
        }
        StartModeArgs.StartModeArgsBuilder startModeArgsBuilder = new StartModeArgs.StartModeArgsBuilder();
        startModeArgsBuilder.setStartMode(number);
        Navigator navigator = this.appState.getNavigator();
        String action1 = "org.galnevik.jpgexplore.intent.SHOW_START_SCREEN";
        if (navigator.removeNamed(action1)) {
            navigator.pushEntry(this, action1, startModeArgsBuilder.build());
            return true;
        }
        navigator.attachNamed(action1, startModeArgsBuilder.build());
        return false;
    }

    /**
     * The target is handled first and may throw to the caller. Each deferred intent is removed
     * even when handling it throws, so a failing intent is logged once and not replayed.
     */
    private void handleIntentAndDeferred(Intent target) {
        handleIntent(target);
        Iterator<Intent> iterator = this.deferredIntents.iterator();
        while (iterator.hasNext()) {
            Intent next = iterator.next();
            try {
                handleIntent(next);
            } catch (Exception ex) {
                Log.e(TAG, "Error in process deferred intent: " + next);
            }
            iterator.remove();
        }
    }

    private void applyLocale() {
        String language = this.appState.getDisplaySettings().label;
        // A null label falls back to LocaleUtils' default locale.
        if (language != null) {
            LocaleUtils.setLocale(this, new Locale(language));
        } else {
            LocaleUtils.setLocale(this, LocaleUtils.getDefaultLocale());
        }
    }

    private void applyTheme() {
        // Called from onCreate before super.onCreate, so the theme is set before the window is
        // created.
        setTheme(R.style.AppTheme);
        int nightMode;
        // 1 and 2 are AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES, 0 is
        // MODE_NIGHT_AUTO_TIME and -1 is MODE_NIGHT_FOLLOW_SYSTEM.
        switch (this.appState.getDisplaySettings().mode) {
            case DAY:
                nightMode = 1;
                break;
            case NIGHT:
                nightMode = 2;
                break;
            case AUTO:
                nightMode = 0;
                break;
            default:
                nightMode = -1;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    private void openHangarIfPermitted() {
        switch (this.shortcutHandler.getSource()) {
            case HANGAR:
                // Request code 1 ties a pending permission request to onRequestPermissionsResult,
                // which then opens the hangar itself.
                if (checkStoragePermission(1)) {
                    openExternalHangar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Match type 1, a type 2 with ship id -1 and a type 3 with a null filter all reach
     * openShipList. A type 2 with a valid ship id opens ship info, a type 3 with a filter opens
     * filtered ships, type 4 opens the market upgrade and type 5 opens the market buy screen, both
     * with empty id lists. Any other type does nothing.
     */
    private void handleShortcut() {
        int matchType = this.deepLinkHandler.getMatchType();
        if (matchType != 1) {
            if (matchType != 2) {
                SelectionInfo selection;
                if (matchType != 3) {
                    if (matchType != 4) {
                        if (matchType != 5) {
                            return;
                        }
                        AppNavigator.openMarketBuyShips(this, new ArrayList<Integer>());
                        return;
                    }
                    AppNavigator.openMarketUpgradeFrom(this, new ArrayList<Integer>());
                    return;
                }
                selection = this.deepLinkHandler.getFilter();
                if (selection != null) {
                    AppNavigator.openFilteredShips(this, selection, -1);
                    return;
                }
            } else {
                int shipId = this.deepLinkHandler.getShipId();
                if (shipId != -1) {
                    AppNavigator.openBasicShipInfo(this, shipId);
                    return;
                }
            }
        }
        AppNavigator.openShipList(this);
    }

    private void openExternalHangar() {
        SellItemParams.Builder paramsBuilder = new SellItemParams.Builder();
        // Reads the URI from the last intent parsed by shortcutHandler.
        paramsBuilder.setExternalHangarFile(this.shortcutHandler.getUri());
        AppNavigator.openHangarItems(this, paramsBuilder);
        AnalyticsLogger.logEvent2(this, "open_external_hangar_items");
    }

    @Override // ShipQuery.ShipVisitor
    public void onShip(LoadPolicy loadPolicy) {
        if (DEBUG) {
            Log.d(TAG, "onDataLoaded: " + loadPolicy);
        }
        // Only FINAL loads act; earlier load stages are ignored.
        if (loadPolicy != LoadPolicy.FINAL) {
            return;
        }
        // Intents, starting with the ship list intent, are replayed only when the start screen was
        // on the navigator.
        if (switchToStartFragment(1)) {
            handleIntentAndDeferred(AppNavigator.createShipListIntent());
        }
    }

    @Override // ShipQuery.ShipVisitor
    public void onShipAt(LoadPolicy loadPolicy, int errorCode) {
        Log.w(TAG, "onDataLoadError: " + loadPolicy + ", errorCode = " + errorCode);
        // A FINAL failure switches to mode 2, and a NETWORK failure shows a toast unless the
        // display settings are locked; any other policy is only logged.
        if (loadPolicy == LoadPolicy.FINAL) {
            switchToStartFragment(2);
        } else if (loadPolicy == LoadPolicy.NETWORK && !this.appState.getDisplaySettings().locked) {
            showToast(R.string.network_load_failed_try_cache);
        }
    }

    @Override // app.cache.loader.ResultListener
    public void onFailure(File file, int errorCode) {
        // runOnUiThread makes the toast run on the main thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.browsing_save_error);
            }
        });
    }

    @Override // app.cache.loader.ResultListener
    public void onSuccess(File file, Void v) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.browsing_saved);
            }
        });
    }

    public void loadDataIfNeeded(boolean showStartMode) {
        ShipQuery query = this.appState.getShipQuery();
        // With more data, intents are replayed without going through the start screen; otherwise
        // the mode is 0 when the query is loaded and 2 when it is not, and is shown only on
        // request.
        if (query.hasMore()) {
            handleIntentAndDeferred(AppNavigator.createShipListIntent());
        } else if (showStartMode) {
            switchToStartFragment(query.isLoaded() ? 0 : 2);
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the sign-in started by the start screen; other results are left to the superclass.
        if (requestCode == 1) {
            this.appState.getGoogleSignInManager().onResult(data);
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // remove returns false when the navigator has no entry to drop, and then the default back
        // handling runs.
        if (!this.appState.getNavigator().remove(this)) {
            super.onBackPressed();
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreate: " + savedInstanceState);
        }
        // appState is needed first, because locale and theme both read its display settings, and
        // both must be applied before super.onCreate.
        this.appState = AppComponentImpl.get(this);
        applyLocale();
        applyTheme();
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_main);
        // handleIntent depends on this, so no intent is handled before onCreate reaches this
        // point.
        this.deepLinkHandler = new DeepLinkHandler(this.appState.getShipCollection());
        // The launch intent is deferred only on a fresh create, so recreation restores the saved
        // list instead of queuing the launch intent again.
        if (savedInstanceState != null) {
            this.activeAutoload = savedInstanceState.getBoolean("activeAutoload");
            this.deferredIntents.clear();
            ArrayList<Intent> deferredIntents = savedInstanceState.getParcelableArrayList("deferredIntents");
            if (deferredIntents != null) {
                this.deferredIntents.addAll(deferredIntents);
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                addDeferredIntent(intent);
            }
        }
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. A long press saves the navigation stack to the browsing-state
        // file when this activity has an entry (this activity then gets onSuccess or onFailure),
        // else deletes that file. Returning true consumes the press.
        if (keyCode == 4) {
            FragmentStack thisEntry = this.appState.getNavigator().findEntry(this);
            File file = this.appState.getBrowsingStateProvider().getBrowsingStateFile();
            if (thisEntry != null) {
                this.appState.getResourceLoader().storeFile(file, thisEntry, this);
            } else {
                this.appState.getResourceLoader().delete(file);
            }
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "onNewIntent: " + intent);
        }
        super.onNewIntent(intent);
        if (intent != null) {
            // An intent is handled at once when the query has more and nothing is waiting, which
            // keeps the order, or when the navigator can pop back to its action. Otherwise it
            // replaces whatever was deferred.
            if ((this.appState.getShipQuery().hasMore() && this.deferredIntents.isEmpty()) || this.appState.getNavigator().popTo(intent.getAction())) {
                handleIntent(intent);
            } else {
                addDeferredIntent(intent);
            }
        }
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays, as when the request is interrupted, are ignored.
        if (permissions.length != 0 && grantResults.length != 0) {
            if (DEBUG) {
                Log.v(TAG, "Permission: " + permissions[0] + " was " + grantResults[0]);
            }
            // 0 is PackageManager.PERMISSION_GRANTED; only a granted request with code 1
            // continues.
            if (requestCode != 1 || grantResults[0] != 0) {
                return;
            }
            openExternalHangar();
        }
    }

    @Override // android.app.Activity
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onRestoreInstanceState: " + savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
        this.activeAutoload = savedInstanceState.getBoolean("activeAutoload");
        // Clearing first keeps restored intents from doubling what onCreate already restored.
        this.deferredIntents.clear();
        ArrayList<Intent> deferredIntents = savedInstanceState.getParcelableArrayList("deferredIntents");
        if (deferredIntents != null) {
            this.deferredIntents.addAll(deferredIntents);
        }
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState: " + outState);
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean("activeAutoload", this.activeAutoload);
        // The list is copied because putParcelableArrayList takes an ArrayList.
        outState.putParcelableArrayList("deferredIntents", new ArrayList<>(this.deferredIntents));
    }

    @Override // android.app.Activity
    protected void onStart() {
        if (DEBUG) {
            Log.d(TAG, "onStart: " + this);
        }
        super.onStart();
        ShipQuery query = this.appState.getShipQuery();
        // The visitor is set only while the activity is started; onStop clears it.
        query.setVisitor(this);
        // Runs on first launch or when activeAutoload is set; clearing the flag skips the check on
        // later starts until onStop sets it again.
        if (this.appState.isFirstLaunch() || this.activeAutoload) {
            this.activeAutoload = false;
            // Example: no more and loaded gives mode 0, no more and not loaded gives mode 2, and
            // more gives mode 1 with a replay only when the start screen was on the navigator.
            if (!query.hasMore()) {
                if (query.isLoaded()) {
                    switchToStartFragment(0);
                    return;
                } else {
                    switchToStartFragment(2);
                    return;
                }
            }
            if (switchToStartFragment(1)) {
                handleIntentAndDeferred(AppNavigator.createShipListIntent());
            }
        }
    }

    @Override // android.app.Activity
    protected void onStop() {
        if (DEBUG) {
            Log.d(TAG, "onStop: " + this);
        }
        ShipQuery query = this.appState.getShipQuery();
        // Clearing the visitor stops load callbacks from reaching a stopped activity.
        query.setVisitor(null);
        // When the query still has more, the flag stays false, so the next onStart skips the
        // check.
        if (!query.hasMore()) {
            this.activeAutoload = true;
        }
        super.onStop();
    }
}
