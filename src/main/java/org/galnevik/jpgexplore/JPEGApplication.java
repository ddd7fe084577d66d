/*
 * Application that does its setup only in the main process. There it starts an asynchronous
 * security-provider install, with itself as listener, and creates the shared app components. Later
 * low-memory and trim callbacks are forwarded to those components only when they exist.
 */
package org.galnevik.jpgexplore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

import common.process.check.ProcessCheck;

import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;

public final class JPEGApplication extends Application implements ProviderInstaller.ProviderInstallListener {
    private static final String TAG = JPEGApplication.class.getSimpleName();
    private AppComponentImpl appComponents;

    /**
     * Returns null in a separate process, where onCreate returns before the components are
     * created.
     */
    public AppComponent getAppState() {
        return this.appComponents;
    }

    @Override // com.google.android.gms.security.ProviderInstaller.ProviderInstallListener
    public void onProviderInstalled() {
    }

    @Override // com.google.android.gms.security.ProviderInstaller.ProviderInstallListener
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        // A failed install is only logged; startup continues either way.
        Log.e(TAG, "Failed install android security provider: " + errorCode);
    }

    @Override // android.app.Application
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Skip the app setup when running in a separate process
        if (ProcessCheck.isSeparateProcess((Context) this)) {
            return;
        }
        // The result of the install arrives later in onProviderInstalled or
        // onProviderInstallFailed, because this is the listener.
        ProviderInstaller.installIfNeededAsync(this, this);
        this.appComponents = new AppComponentImpl(this);
    }

    @Override // android.app.Application
    public void onLowMemory() {
        super.onLowMemory();
        AppComponentImpl appComponentImpl = this.appComponents;
        if (appComponentImpl != null) {
            // Runs on a full low-memory signal, while onTrimMemory passes the trim level through
            // unchanged.
            appComponentImpl.clearHangarCache();
        }
    }

    @Override // android.app.Application, android.content.ComponentCallbacks2
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppComponentImpl appComponentImpl = this.appComponents;
        if (appComponentImpl != null) {
            appComponentImpl.trimMemory(level);
        }
    }
}
