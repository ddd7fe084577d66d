/*
 * Shows a 3D mesh loaded from a URL in an OpenGL surface and lets touch gestures rotate and zoom
 * it. loadUrl asks the caching loader for the mesh, and the loader's success or failure callback
 * is posted back to the main handler. Only the newest request can land, because a new URL cancels
 * the pending load and clears queued posts. Touch events go to scale, rotation and pan detectors,
 * whose callbacks adjust the SceneRenderer. Renderer state can be saved to and restored from a
 * Bundle, and a LoadingCallback hears when a load completes or fails.
 */
package org.galnevik.jpgexplore.ui;

import androidx.core.view.GestureDetectorCompat;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.cache.loader.ListenerHandle;
import app.loader.CachingLoader;
import app.util.CompareUtil;

import java.io.File;
import java.net.URL;

import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.gl.SceneRenderer;
import org.galnevik.openctm.Mesh;

import widget.gesture.rotation.RotationGestureDetector;

public final class ShipSurfaceView extends GLSurfaceView implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener, CachingLoader.MeshCallback {
  public interface LoadingCallback {
    void onLoadComplete();
    void onLoadError(int error);
  }

  /**
   * Created in the constructor, so it posts to the looper of the thread that built the view;
   * loader callbacks are marshalled through it.
   */
  private final Handler mainHandler;
  private final CachingLoader settings;
  private final SceneRenderer renderer;
  private final GestureDetectorCompat panDetector;
  private final ScaleGestureDetector scaleDetector;
  private final RotationGestureDetector rotationDetector;
  /**
   * Last URL requested; comparing against it keeps repeated loadUrl calls with the same URL from
   * starting a new fetch.
   */
  private URL displayUrl;
  /**
   * Handle of the fetch in progress; held so a newer request or a displayed result can unregister
   * it.
   */
  private ListenerHandle<URL, File> pendingLoad;
  private LoadingCallback loadingCallback;

  public ShipSurfaceView(Context context) {
    super(context);
    mainHandler = new Handler();
    settings = AppComponentImpl.get(context).getBitmapLoader();
    renderer = new SceneRenderer(context, configureGl(context));
    panDetector = new GestureDetectorCompat(getContext(), this);
    scaleDetector = new ScaleGestureDetector(getContext(), this);
    rotationDetector = new RotationGestureDetector(this);
    setRenderer(renderer);
    setOnTouchListener(this);
  }

  public ShipSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mainHandler = new Handler();
    settings = AppComponentImpl.get(context).getBitmapLoader();
    renderer = new SceneRenderer(context, configureGl(context));
    panDetector = new GestureDetectorCompat(getContext(), this);
    scaleDetector = new ScaleGestureDetector(getContext(), this);
    rotationDetector = new RotationGestureDetector(this);
    setRenderer(renderer);
    setOnTouchListener(this);
  }

  /**
   * reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means OpenGL ES 2.0; a
   * missing ActivityManager counts as unsupported.
   */
  private static boolean supportsGles2(Context context) {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    return activityManager != null && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
  }

  /**
   * Clears the shown mesh before reporting the error, so a failed load never leaves an older model
   * on screen.
   */
  void showError(int errorResId) {
    setDisplayShip(null);
    invalidate();

    if (loadingCallback != null) {
      loadingCallback.onLoadError(errorResId);
    }
  }

  void showLoadedShip(Mesh shipRef) {
    setDisplayShip(shipRef);
    invalidate();

    if (loadingCallback != null) {
      loadingCallback.onLoadComplete();
    }
  }

  /**
   * Must run before setRenderer, which the constructors ensure by calling it while building the
   * renderer; asks for 8-bit RGBA, a 24-bit depth buffer and no stencil, and keeps the EGL context
   * across pause. The result tells SceneRenderer whether GLES 2 was set up.
   */
  private boolean configureGl(Context context) {
    if (supportsGles2(context)) {
      setEGLContextClientVersion(2);
      setEGLConfigChooser(8, 8, 8, 8, 24, 0);
      setPreserveEGLContextOnPause(true);
      return true;
    }

    return false;
  }

  private void cancelPendingLoad() {
    if (pendingLoad != null) {
      pendingLoad.unregister(false);
      pendingLoad = null;
    }
  }

  /**
   * Any pending load is cancelled first, so a result that arrives later cannot replace the mesh
   * set here; the renderer's scale is taken from the mesh radius before the mesh itself is handed
   * over.
   */
  private void setDisplayShip(Mesh mesh) {
    cancelPendingLoad();

    if (mesh != null) {
      renderer.setScale(mesh.getRadius());
    }

    renderer.setMesh(mesh);
  }

  /**
   * Resetting displayUrl lets a later loadUrl with the same URL fetch again; nothing happens if no
   * URL was set.
   */
  public void clearDisplay() {
    if (displayUrl != null) {
      displayUrl = null;
      setDisplayShip(null);
    }
  }

  @Override
  public void onLoadFailed(int errorResId) {
    // Loader callbacks are not handled directly but posted to mainHandler, so loadUrl can discard
    // them with removeCallbacksAndMessages.
    mainHandler.post(new ShipIntRunnable(this, errorResId));
  }

  public void restoreState(Bundle state) {
    renderer.restoreState(state);
  }

  @Override
  public void onRotation(RotationGestureDetector rotationDetector) {
    // The angle is negated and converted to radians, e.g. 90 becomes about -1.571, and applied
    // about the z axis only.
    float radians = (float)-Math.toRadians(rotationDetector.getAngle());
    renderer.rotate(0, 0, radians);
  }

  public void loadUrl(URL url) {
    // Null-safe comparison, so switching from null to a URL or back counts as a change.
    if (!CompareUtil.equalsNullSafe(displayUrl, url)) {
      displayUrl = url;

      cancelPendingLoad();
      // Drops posted results from an earlier URL that are still queued, so they cannot show the
      // wrong ship.
      mainHandler.removeCallbacksAndMessages(null);
      pendingLoad = settings.fetchMesh(displayUrl, this);
    }
  }

  @Override
  public void onMeshLoaded(Mesh shipRef) {
    mainHandler.post(new ShipMeshRunnable(this, shipRef));
  }

  public void saveState(Bundle state) {
    renderer.saveState(state);
  }

  public boolean isAutoRotating() {
    return renderer.isAutoRotating();
  }

  public float getLightPower() {
    return renderer.getLightPower();
  }

  @Override
  public boolean onDown(MotionEvent motionEvent) {
    return true;
  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {
  }

  @Override
  public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
    float factor = scaleGestureDetector.getScaleFactor();

    // Skip an unchanged scale factor
    if (factor > 1 || factor < 1) {
      // Zoom is relative to the mesh size: a factor of 1.25 gives (1 - 1.25) * size = -0.25 *
      // size, so spreading the fingers and pinching give opposite signs.
      renderer.zoom((1 - factor) * renderer.getMeshSize());
    }

    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    // Vertical drag distance turns the model about the x axis and horizontal distance about the y
    // axis; a 100-pixel drag gives 0.25.
    renderer.rotate(v1 * 0.0025f, v * 0.0025f, 0);
    return true;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Scale and rotation detectors always see every event; only the pan detector's result decides
    // consumption, falling back to the normal touch handling when it declines.
    scaleDetector.onTouchEvent(motionEvent);
    rotationDetector.onTouchEvent(motionEvent);
    return panDetector.onTouchEvent(motionEvent) || super.onTouchEvent(motionEvent);
  }

  public void setLightPower(float lightPower) {
    renderer.setLightPower(lightPower);
  }

  public void setLoadingCallback(LoadingCallback callback) {
    this.loadingCallback = callback;
  }
}
