/*
 * Sends trade items for an id and hash, reporting to a listener through the returned handle.
 */
package app.messaging;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.model.TradeItem;

import java.io.Closeable;
import java.util.List;

public interface MessageSender extends Closeable {
	ListenerHandle<String, Void> send(String id, List<TradeItem> items, String hash, ResultListener<String, Void> listener);
}
