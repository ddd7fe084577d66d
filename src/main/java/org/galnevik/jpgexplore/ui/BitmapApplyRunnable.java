/*
 * Wraps an AsyncImageView and a bitmap so that showing the bitmap can be posted as a Runnable and
 * run later.
 */
package org.galnevik.jpgexplore.ui;

import android.graphics.Bitmap;

class BitmapApplyRunnable implements Runnable {
	final AsyncImageView imageView;
	final Bitmap bitmap;

	BitmapApplyRunnable(AsyncImageView view, Bitmap map) {
		imageView = view;
		bitmap = map;
	}

	@Override
	public void run() {
		imageView.showBitmap(bitmap);
	}
}
