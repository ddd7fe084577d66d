/*
 * Delivers an error code to a ShipSurfaceView's showError when run, so the call can be posted as a
 * Runnable.
 */
package org.galnevik.jpgexplore.ui;

class ShipIntRunnable implements Runnable {
	final ShipSurfaceView surfaceView;
	final int errorCode;

	ShipIntRunnable(ShipSurfaceView surfaceView, int errorCode) {
		this.surfaceView = surfaceView;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		surfaceView.showError(errorCode);
	}
}
