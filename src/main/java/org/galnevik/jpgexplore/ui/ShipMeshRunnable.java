/*
 * Hands a loaded Mesh to a ShipSurfaceView's showLoadedShip when run, so the call can be posted as
 * a Runnable.
 */
package org.galnevik.jpgexplore.ui;

import org.galnevik.openctm.Mesh;

class ShipMeshRunnable implements Runnable {
	final ShipSurfaceView surfaceView;
	final Mesh mesh;

	ShipMeshRunnable(ShipSurfaceView surfaceView, Mesh mesh) {
		this.surfaceView = surfaceView;
		this.mesh = mesh;
	}

	@Override
	public void run() {
		surfaceView.showLoadedShip(mesh);
	}
}
