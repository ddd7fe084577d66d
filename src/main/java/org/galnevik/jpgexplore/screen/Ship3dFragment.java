/*
 * Shows ship 3D models in a ShipSurfaceView with a slider for light strength. onViewReady resolves
 * each ship id and model source from ShipModelArgs to a URL through the ship collection's
 * TileSource and hands it to the view; the view reports back through LoadingCallback, which
 * replaces the status text with the slider or an error code. Light power is kept in the view's
 * saved state and mirrored onto the slider on restore. Pause and resume are forwarded to the view.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cache.store.ShipCollection;
import app.cache.store.TileSource;

import java.net.URL;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.args.ShipModelArgs;
import org.galnevik.jpgexplore.ui.ShipSurfaceView;

public final class Ship3dFragment extends HelpTipFragment implements SeekBar.OnSeekBarChangeListener, ShipSurfaceView.LoadingCallback {

    private static final String TAG = "j";

    private ShipSurfaceView shipView;
    private TextView statusText;
    private SeekBar lightSeekBar;

    private ShipCollection shipRepository;

    /**
     * Returns true if at least one model URL resolved and was passed to the view; null or empty
     * input or a missing tile source returns false at once. Unresolved entries are logged and
     * skipped, so a partial set still counts as success.
     */
    private boolean loadModels(SparseIntArray iModels) {
        TileSource tileSource = shipRepository.getTileSource();
        if (iModels == null || iModels.size() == 0 || tileSource == null) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < iModels.size(); ++i) {
            int shipId = iModels.keyAt(i);
            int modelSource = iModels.valueAt(i);
            // Argument order is model source first, then ship id.
            URL modelUrl = tileSource.getImageUrl(modelSource, shipId);
            if (modelUrl != null) {
                shipView.loadUrl(modelUrl);
                result = true;
            } else {
                Log.w(TAG, "Failed get 3d model file. Ship id = " + shipId + ", model source = " + modelSource);
            }
        }
        return result;
    }

    @Override
    public void onViewReady(Context iContext, View iView, Bundle savedState) {
        super.onViewReady(iContext, iView, savedState);
        AppComponent component = AppComponentImpl.get(iContext);
        shipRepository = component.getShipCollection();
        statusText = (TextView) iView.findViewById(R.id.ship_3d_loading);
        shipView = (ShipSurfaceView) iView.findViewById(R.id.ship_3d_view);
        lightSeekBar = (SeekBar) iView.findViewById(R.id.ship_3d_light);
        // A max of 1000 maps progress onto light power between 0 and 1; e.g. progress 250 gives
        // power 0.25.
        lightSeekBar.setMax(1000);
        lightSeekBar.setOnSeekBarChangeListener(this);
        // Kept hidden until onLoadComplete, so light cannot be changed before a model is shown.
        lightSeekBar.setVisibility(View.GONE);

        // When this check fails, the GL init error text is shown, the surface is hidden and no
        // model load is attempted.
        if (shipView.isAutoRotating()) {
            shipView.setLoadingCallback(this);
            shipView.clearDisplay();
            shipView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.loading_status);
            statusText.setVisibility(View.VISIBLE);

            ShipModelArgs args = ShipModelArgs.fromBundle(getArguments());
            // Missing arguments, or no model that could be handed to the view, replace the loading
            // text with the no-model message.
            if (args == null || !loadModels(args.getShipModels())) {
                statusText.setText(R.string.no_model_status);
            }
        } else {
            statusText.setText(R.string.gles_init_error);
            statusText.setVisibility(View.VISIBLE);
            shipView.setVisibility(View.GONE);
        }

        if (savedState != null) {
            shipView.restoreState(savedState);
            // Example: a restored light power of 0.5 sets progress to 500; onProgressChanged
            // ignores it because fromUser is false.
            lightSeekBar.setProgress((int) (shipView.getLightPower() * lightSeekBar.getMax()));
        }
    }

    @Override
    public boolean onSaveState(Bundle savedState) {
        super.onSaveState(savedState);
        if (shipView != null) {
            shipView.saveState(savedState);
        }
        return true;
    }

    @Override
    public void onLoadError(int code) {
        // The numeric code reported by the view is formatted into the error status text.
        statusText.setText(getResources().getString(R.string.error_code_status, code));
    }

    @Override
    public void onLoadComplete() {
        statusText.setVisibility(View.GONE);
        lightSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        // Clearing the display and dropping the callback keep load results from reaching this
        // screen after close.
        shipView.clearDisplay();
        shipView.setLoadingCallback(null);
        lightSeekBar.setOnSeekBarChangeListener(null);
        super.onClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.ship_3d_view_fragment, container, false);
    }

    @Override
    public void onPause() {
        if (shipView != null) {
            shipView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the light, so the programmatic setProgress during restore does
        // not write back.
        if (fromUser) {
            shipView.setLightPower((float) progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shipView != null) {
            shipView.onResume();
        }
    }

    public static final FragmentFactory FACTORY = new Ship3dFragmentFactory();
}
