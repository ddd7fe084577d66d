/*
 * Image view that loads a bitmap for a URL through the app's bitmap loader and shows a placeholder
 * meanwhile. setImageUrl records the current URL, cancels any earlier request and starts a new one
 * unless display settings are locked. Loader callbacks are moved to the main thread and applied
 * only if their URL is still the current one. Success sets the bitmap; failure shows a fallback
 * drawable when no placeholder is set. The pending request handle is dropped whenever a result is
 * applied or the URL changes.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.util.CompareUtil;

import java.net.URL;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;

public final class AsyncImageView extends AppCompatImageView implements ResultListener<URL, Bitmap> {
	private final AppComponent imageLoader;
	/**
	 * Bound to the looper of the thread that constructs the view; runOnUiThread posts off-thread
	 * results here.
	 */
	private final Handler handler = new Handler();

	private URL imageUrl;
	private int placeholderResId;
	/**
	 * Handle of the in-flight load, or null when none is pending.
	 */
	private ListenerHandle<URL, Bitmap> pendingRequest;

	public AsyncImageView(
		Context context
	) {
		super(context);
		imageLoader = AppComponentImpl.get(context);
	}

	public AsyncImageView(
		Context context,
		AttributeSet attrs
	) {
		super(context, attrs);
		imageLoader = AppComponentImpl.get(context);
	}

	public AsyncImageView(
		Context context,
		AttributeSet attrs,
		int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
		imageLoader = AppComponentImpl.get(context);
	}

	void showErrorPlaceholder(
		int error
	) {
		cancelPendingRequest();
		// The fallback drawable is used only when the placeholder id is 0; otherwise the
		// placeholder shown by setImageUrl stays.
		if (placeholderResId == 0) {
			setImageResource(R.drawable.dsmart_was_right);
			invalidate();
		}
	}

	void showBitmap(
		Bitmap result
	) {
		cancelPendingRequest();
		setImageBitmap(result);
		invalidate();
	}

	private void runOnUiThread(
		Runnable target
	) {
		// Already on the main thread, so the work runs synchronously instead of being posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			target.run();
		} else {
			this.handler.post(target);
		}
	}

	private void runForUrl(
		final URL key,
		final Runnable target
	) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A late result for a URL that was replaced meanwhile is dropped.
				if (CompareUtil.equalsNullSafe(imageUrl, key)) {
					target.run();
				}
			}
		});
	}

	private void cancelPendingRequest(

	) {
		ListenerHandle<URL, Bitmap> request = pendingRequest;
		if (request != null) {
			request.unregister(false);
			pendingRequest = null;
		}
	}

	@Override
	public void onFailure(
		URL key,
		int error
	) {
		runForUrl(key, new IntApplyRunnable(this, error));
	}

	@Override
	public void onSuccess(
		URL key,
		Bitmap result
	) {
		runForUrl(key, new BitmapApplyRunnable(this, result));
	}

	public void setImageUrl(
		URL imageUrl
	) {
		// Setting the same URL again, including null after null, does nothing and keeps any
		// running request.
		if (!CompareUtil.equalsNullSafe(this.imageUrl, imageUrl)) {
			this.imageUrl = imageUrl;

			// The placeholder is shown at once so the previous bitmap does not linger under the
			// new URL; an id of 0 clears the image.
			setImageResource(placeholderResId);
			cancelPendingRequest();
			// A null URL or locked display settings leave only the placeholder, with no request
			// pending.
			if (this.imageUrl != null && !imageLoader.getDisplaySettings().locked) {
				pendingRequest = imageLoader.getBitmapLoader().loadBitmap(this.imageUrl, this);
			}
		}
	}

	public void setPlaceholderIcon(
		int placeholderResId
	) {
		this.placeholderResId = placeholderResId;
		// With a URL set, the new placeholder takes effect on the next URL change.
		if (null == this.imageUrl) {
			setImageResource(this.placeholderResId);
		}
	}
}
