/*
 * Passes an error placeholder resource to an AsyncImageView's showErrorPlaceholder when run later.
 */
package org.galnevik.jpgexplore.ui;

class IntApplyRunnable implements Runnable {
	final AsyncImageView imageView;
	final int errorResId;

	IntApplyRunnable(AsyncImageView view, int value) {
		imageView = view;
		errorResId = value;
	}

	@Override
	public void run() {
		imageView.showErrorPlaceholder(errorResId);
	}
}
