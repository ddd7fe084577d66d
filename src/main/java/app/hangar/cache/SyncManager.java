/*
 * Drives an item-count store for one ship record at a time through a small state machine: IDLE
 * moves to LOADING, SYNC or SAVING, and the store's callbacks bring it back to IDLE. addShipRecord
 * picks the record whose name gives both the cache file and the sync target. Every edit method
 * refuses work unless the state is IDLE and the store is loaded, and any edit that changes
 * something queues a RetryTask that saves later. A sync result is kept for getSyncResult and saved
 * at once. State changes go to the registered listeners, and error codes go to the single state
 * listener.
 */
package app.hangar.cache;

import app.cache.store.ItemCountStore;
import app.cache.store.ShipCollection;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.ItemSource;
import app.model.Loadout;
import app.model.SellItem;
import app.model.TradeItem;
import app.remote.source.AccessTokenSource;
import app.util.TaskScheduler;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SyncManager 
		implements SyncController, 
				   ItemCountStore.CompletionCallback, 
				   ItemCountStore.ProgressCallback, 
				   ItemCountStore.ResultCallback {
	
	/**
	 * Registers this manager as all three store callbacks, so load, save and sync outcomes reset
	 * the state through the methods below.
	 */
	public SyncManager(ItemCountStore storage, ShipLoader network, ShipCollection loadout, HangarApi sharedState, 
	                   String hangarName, TaskScheduler deferredExecutor, File cacheDirectory) {
		
		this.storage = storage;
		this.source = network;
		this.filter = loadout;
		this.policy = sharedState;
		this.accountId = hangarName;
		this.scheduler = deferredExecutor;
		this.directory = cacheDirectory;
		
		this.storage.setCompletionCallback(this);
		this.storage.setProgressCallback(this);
		this.storage.setResultCallback(this);
	}
	
	private void setState(SyncController.SyncState newState) {
		SyncController.SyncState oldState = state;
		// A repeated state is ignored, so listeners see only real transitions.
		if (oldState == newState) return;
		
		state = newState;
		notifyStateChanged(oldState, newState);
	}
	
	private void notifyStateChanged(SyncController.SyncState oldState, SyncController.SyncState newState) {
		// An exception from any listener is swallowed and stops the loop, so listeners later in
		// HashSet order miss that change.
		try {
			for (SyncController.StateChangeListener listener : listeners) {
				listener.onStateChanged(oldState, newState);
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * For a record named "alpha" this is alpha.items inside the cache directory.
	 */
	private File fileFor(ShipLoader.ShipRecord ship) {
		return new File(directory, ship.name + ".items");
	}
	
	private void reportState(int count) {
		// The callers pass an error code as the count, paired with the state from before it drops
		// back to IDLE.
		if (stateListener != null) stateListener.onProgress(state, count);
	}
	
	@Override public int removeAllMissingPledges() {
		// Each edit method follows this pattern: return 0 unless idle, and queue a deferred save
		// only when the store reports a change. The All variants pass null ids where the per-item
		// ones pass a set.
		if (!isIdle()) return 0;
		
		int count = storage.removeMissingPledges(null, policy.createIdFilter());
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int undoAllDeletes() {
		if (!isIdle()) return 0;
		
		int count = storage.undoDeletes(null);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int undoAllAdds() {
		if (!isIdle()) return 0;
		
		int count = storage.undoAdds(null);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int revertAllChanges() {
		if (!isIdle()) return 0;
		
		int count = storage.revertChanges(null);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int deleteItems(Set<Integer> ids) {
		if (!isIdle()) return 0;
		
		int sum = storage.deleteItems(ids);
		if (sum > 0) scheduleDeferredRun();
		return sum;
	}
	
	@Override public int undoDeletes(Set<Integer> ids) {
		if (!isIdle()) return 0;
		
		int count = storage.undoDeletes(ids);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int undoAdds(Set<Integer> ids) {
		if (!isIdle()) return 0;
		
		int count = storage.undoAdds(ids);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int removeMissingPledges(Set<Integer> ids) {
		if (!isIdle()) return 0;
		
		int count = storage.removeMissingPledges(ids, policy.createIdFilter());
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int revertChanges(Set<Integer> ids) {
		if (!isIdle()) return 0;
		
		int count = storage.revertChanges(ids);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public int shiftPrices(Set<Integer> ids, double delta, boolean relative) {
		if (!isIdle()) return 0;
		
		// The collection is passed as the filter only when relative is set; otherwise the filter
		// is null.
		int count = storage.shiftPrices(ids, delta, relative ? filter : null);
		if (count > 0) scheduleDeferredRun();
		return count;
	}
	
	@Override public Double getSellPrice(TradeItem tradeItem) {
		return storage.getSellPrice(tradeItem);
	}
	
	@Override public int countForShip(TradeItem ship, boolean exclude) {
		return storage.countForShip(ship, exclude);
	}
	
	@Override public boolean isOwned(TradeItem tradeItem) {
		// Checked in order: hangar source first, then a stored count above zero, then the upgrade
		// selection, so the later calls run only when the earlier ones pass.
		return tradeItem.getSource() == ItemSource.HANGAR
			&& storage.countForShip(tradeItem, false) > 0
			&& policy.isSelectedForUpgrade(tradeItem);
	}
	
	@Override public List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> sortOrder) {
		return storage.queryShips(filter, sortOrder);
	}
	
	@Override public SellItem getShipById(int shipId) {
		return storage.getShipById(shipId);
	}
	
	@Override public boolean isSignedIn() {
		// Signed in means the ship loader currently has a record.
		return source.getRecord() != null;
	}
	
	@Override public boolean updateItem(int itemId, double price, int count) {
		if (!isIdle()) return false;
		
		if (storage.updateById(itemId, price, count)) {
			scheduleDeferredRun();
			return true;
		}
		
		return false;
	}
	
	@Override public boolean updateShip(TradeItem tradeItem, Double ratio, Integer count) {
		// The ship update is stored under the current record's name, so it needs a record to have
		// been chosen.
		if (!isIdle() || currentRequest == null) return false;
		
		if (storage.updateShip(tradeItem, currentRequest.name, ratio, count)) {
			scheduleDeferredRun();
			return true;
		}
		
		return false;
	}
	
	@Override public SyncController.SyncState getSyncState() {
		return state;
	}
	
	@Override public void removeStateChangeListener(SyncController.StateChangeListener listener) {
		listeners.remove(listener);
	}
	
	@Override public boolean startSync() {
		// Cleared before any check, so even a refused call drops the previous result.
		pendingData = null;
		if (!isIdle() || currentRequest == null) return false;
		
		AccessTokenSource dataSource = source.getDataSource();
		if (dataSource == null) return false;
		
		// SYNC is set before the store starts, which makes every edit method refuse during the
		// sync; a store that refuses to start puts the state back to IDLE.
		setState(SyncController.SyncState.SYNC);
		if (!storage.sync(accountId, currentRequest.name, dataSource, policy.createUpgradeIdFilter())) {
			setState(SyncController.SyncState.IDLE);
			return false;
		}
		
		return true;
	}
	
	public boolean save() {
		// Public so RetryTask can call it; it refuses while any operation runs or before a record
		// is chosen.
		if (!isIdle() || currentRequest == null) return false;
		
		File file = fileFor(currentRequest);
		setState(SyncController.SyncState.SAVING);
		if (!storage.save(file)) {
			setState(SyncController.SyncState.IDLE);
			return false;
		}
		// Clears the scheduler once the save has started, since this save already covers the edits
		// a queued RetryTask would have saved.
		scheduler.clear();
		return true;
	}
	
	@Override public boolean addShipRecord(ShipLoader.ShipRecord ship) {
		// Already loaded for this record (or for none yet): nothing to do.
		if (storage.isLoaded() && (currentRequest == null || ship.name.equals(currentRequest.name))) return true;
		// Loading another record is refused while a load, sync or save is running.
		if (this.state != SyncController.SyncState.IDLE) return false;
		// The record stays current even if the load below fails.
		this.currentRequest = ship;
		File file = fileFor(ship);
		this.setState(SyncController.SyncState.LOADING);
		if (!storage.load(file)) {
			setState(SyncController.SyncState.IDLE);
			return false;
		}
		
		return true;
	}
	
	@Override public void setReadyCheck(SyncController.ReadyCheck callback) {
		this.callback = callback;
	}
	
	private boolean isIdle() {
		// Until the store reports loaded, every edit and save returns 0 or false even in IDLE.
		return state == SyncController.SyncState.IDLE && storage.isLoaded();
	}
	
	@Override public void addStateChangeListener(SyncController.StateChangeListener listener) {
		listeners.add(listener);
	}
	
	public void setStateListener(SyncController.StateListener listener) {
		this.stateListener = listener;
	}
	
	@Override public void onCompleted() {
		this.setState(SyncController.SyncState.IDLE);
	}
	
	@Override public void onSaveFailed(int errorCode) {
		reportState(errorCode);
		setState(SyncController.SyncState.IDLE);
	}
	
	@Override public void onLoadFailed(int errorCode) {
		reportState(errorCode);
		setState(SyncController.SyncState.IDLE);
	}
	
	/**
	 * A failed sync drops any result held from an earlier sync.
	 */
	@Override public void onSyncFailed(int errorCode) {
		this.pendingData = null;
		reportState(errorCode);
		setState(SyncController.SyncState.IDLE);
	}
	
	/**
	 * The state must be IDLE before save, because save refuses otherwise. The result stays
	 * readable through getSyncResult.
	 */
	@Override public void onResult(Loadout data) {
		pendingData = data;
		setState(SyncController.SyncState.IDLE);
		save();
	}
	
	@Override public Loadout getSyncResult() {
		return pendingData;
	}
	
	@Override public void onSaved() {
		setState(SyncController.SyncState.IDLE);
	}
	
	final void scheduleDeferredRun() {
		// Clearing first lets a fresh RetryTask replace any queued one rather than adding to it.
		scheduler.clear();
		scheduler.submitWithPriority(new RetryTask(this), 5000);
	}
	
	private final ItemCountStore storage;
	private final ShipLoader source;
	private final ShipCollection filter;
	private final HangarApi policy;
	private final String accountId;
	private final TaskScheduler scheduler;
	private final File directory;
	
	private final Set<SyncController.StateChangeListener> listeners = new HashSet<>();
	private SyncController.SyncState state = SyncController.SyncState.IDLE;
	private StateListener stateListener;
	/**
	 * Package-private so RetryTask can read it; null means save without waiting.
	 */
	ReadyCheck callback;
	private ShipLoader.ShipRecord currentRequest;
	/**
	 * Set by onResult and cleared by startSync and onSyncFailed.
	 */
	private Loadout pendingData;
}
