/*
 * Merges a ship collection and a hangar store into one ShipQuery whose events go to a single
 * visitor. The constructor registers the gate as the collection's callback and the store's
 * listener, so both sources report here. A FINAL add from the collection starts the store's load
 * unless the store is already loaded. The store's completion or error then emits the FINAL event,
 * and an error sets the paused flag that hasMore reads.
 */
package app.hangar.cache;

import app.cache.store.HangarStore;
import app.cache.store.ShipCollection;
import app.model.LoadPolicy;

public final class SyncGate implements ShipQuery, ShipCollection.ShipCallback, HangarStore.HangarStoreListener {
	
	public SyncGate(ShipCollection shipCollection, HangarStore hangarStore) {
		primary = shipCollection;
		secondary = hangarStore;
		primary.setCallback(this);
		secondary.setListener(this);
	}
	
	private void listen(LoadPolicy loadPolicy) {
		if (listener != null) listener.onShip(loadPolicy);
	}
	
	@Override
	public void onComplete() {
		paused = false;
		listen(LoadPolicy.FINAL);
	}
	
	@Override
	public void onError(int code) {
		paused = true;
		listen(LoadPolicy.FINAL);
	}
	
	@Override
	public void setVisitor(ShipVisitor listener) {
		this.listener = listener;
	}
	
	@Override
	public void onShipAdded(LoadPolicy loadPolicy) {
		if (loadPolicy == LoadPolicy.FINAL) {
			if (secondary.isLoaded()) {
				listen(LoadPolicy.FINAL);
			} else {
				secondary.startLoad();
			}
		} else {
			listen(loadPolicy);
		}
	}
	
	@Override
	public void onShipUpdated(LoadPolicy loadPolicy, int position) {
		if (listener != null) listener.onShipAt(loadPolicy, position);
	}
	
	@Override
	public boolean isLoaded() {
		// The hangar store is asked only when the collection's startLoad returns false.
		if (primary.startLoad()) {
			return true;
		} else {
			return secondary.startLoad();
		}
	}
	
	@Override
	public boolean hasMore() {
		// A failed hangar store load does not hold back the result.
		if (primary.isLoaded()) {
			return paused || secondary.isLoaded();
		} else {
			return false;
		}
	}
	
	private final ShipCollection primary;
	private final HangarStore secondary;
	
	private ShipVisitor listener;
	private boolean paused;
	
}
