/*
 * Holds the listener only through a weak reference, so the listener can be collected while this
 * controller lives. Each isAlive call that still finds the listener registers it on the owner
 * again. cancel and close both clear the reference, after which isAlive returns false.
 */
package app.callback;

import app.cache.store.CacheTarget;

import java.lang.ref.WeakReference;

/**
 * Controller to manage lifecycle on a owner
 */
public final class WeakCancelable implements Cancelable {

    private final CacheTarget owner;
    private final WeakReference<ResultListener> listener;

    public WeakCancelable(final CacheTarget owner, final ResultListener listener) {
        this.owner = owner;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public boolean isAlive() {
        final ResultListener listener = this.listener.get();
        if (listener != null) {
            // This happens on every successful check, not only the first.
            this.owner.setListener(listener);
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        this.listener.clear();
    }

    @Override
    public void close() {
        this.listener.clear();
    }
}
