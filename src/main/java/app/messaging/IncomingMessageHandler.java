/*
 * Handles incoming push data maps. A message without a count field is routed by its type, and only
 * import_hangar reaches the listener. One with a count is a chunk: chunks are gathered per message
 * id in at most 32 buffers, stale buffers are purged on every receive, and a completed import is
 * passed on with each chunk's items string in chunk order.
 */
package app.messaging;

import app.util.LogLevel;
import app.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class IncomingMessageHandler {
	
	public IncomingMessageHandler(Logger logger, ImportListener importListener, boolean isDebug) {
		this.logger = logger;
		this.listener = importListener;
		this.debug = isDebug;
	}
	
	public interface ImportListener {
		void onMissingItems(String handle);
		void onImport(String handle, String[] items);
	}
	
	private void expireStaleBuffers() {
		// Purging runs only when a message arrives, so an expired buffer can stay in memory until
		// the next call.
		if (chunkBuffers.isEmpty()) {
			return;
		}
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<Integer, LargeMessageChunks>> it = chunkBuffers.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().isExpired(now)) {
				it.remove();
			}
		}
	}
	
	private void dispatchCompleteMessage(LargeMessageChunks buffer) {
		final String type = buffer.getType();
		if (type.equals("import_hangar")) {
			handleLargeImport(buffer.getSender(), buffer.getChunks());
		} else {
			logger.log(LogLevel.INFO, TAG, "Unsupported large message type received: " + type);
		}
	}
	
	private void handleChunkMessage(String sender, Map<String, String> data, String type) {
		int id = -1;
		try {
			// Integer.valueOf throws NumberFormatException for a missing field as well as for bad
			// text, so both land in the catch below.
			id = Integer.valueOf(data.get("id"));
			if (id < 0) {
				logger.log(LogLevel.WARNING, TAG, "Invalid message id received: " + id);
			} else {
				final int count = Integer.valueOf(data.get("count"));
				// Valid counts run from 2 to 256; a single batch is sent by MessageBuilder without
				// count, and 256 caps the slots one buffer allocates.
				if (count <= 1 || count > 256) {
					logger.log(LogLevel.WARNING, TAG, "Receive message with invalid chunk count: " + count);
				} else {
					final int num = Integer.valueOf(data.get("num"));
					LargeMessageChunks buffer = chunkBuffers.get(id);
					if (buffer != null) {
						LargeMessageChunks.ChunkStatus status = buffer.addChunk(sender, type, data, num, count);
						// Timeout and Error also remove the buffer, so a later chunk with this id
						// starts a new one.
						if (status != LargeMessageChunks.ChunkStatus.Collecting) {
							chunkBuffers.remove(id);
							if (status == LargeMessageChunks.ChunkStatus.Collected) {
								dispatchCompleteMessage(buffer);
							} else {
								logger.log(LogLevel.WARNING, TAG, "Receive message with failed status: " + status);
							}
						}
					} else if (chunkBuffers.size() >= 32) {
						logger.log(LogLevel.WARNING, TAG, "New message ignored: buffer limits exceed");
					} else {
						buffer = new LargeMessageChunks(sender, type, count);
						// Count is at least 2 here, so this first chunk cannot complete the
						// message.
						buffer.addChunk(sender, type, data, num, count);
						chunkBuffers.put(id, buffer);
					}
				}
			}
		} catch (NumberFormatException ex) {
			logger.log(LogLevel.WARNING, TAG, "Invalid chunk message field value: ", ex);
			// A bad num or count drops the partial message collected for that id.
			if (id >= 0) {
				chunkBuffers.remove(id);
			}
		}
	}
	
	private void handleImportMessage(String sender, Map<String, String> data) {
		if (debug) {
			this.logger.log(LogLevel.DEBUG, TAG, "handleImportHangarMessage: " + data);
		}
		String handle = data.get("rsi_handle");
		String items = data.get("items");
		if (items != null) {
			listener.onImport(handle, new String[] { items });
		} else {
			this.logger.log(LogLevel.WARNING, TAG, "Missing hangar import items key");
			listener.onMissingItems(handle);
		}
	}
	
	private void handleLargeImport(String sender, List<Map<String, String>> chunks) {
		if (debug) {
			logger.log(LogLevel.DEBUG, TAG, "handleImportLargeHangarMessage: " + chunks);
		}
		// The handle is read from the first chunk only.
		final String handle = chunks.get(0).get("rsi_handle");
		final String[] items = new String[chunks.size()];
		for (int i = 0; i < chunks.size(); ++i) {
			items[i] = chunks.get(i).get("items");
			if (items[i] == null) {
				logger.log(LogLevel.WARNING, TAG, "Missing hangar import items key for index: " + i);
				// One chunk lacking items drops the whole message; unlike the single-message path,
				// onMissingItems is not called.
				return;
			}
		}
		listener.onImport(handle, items);
	}
	
	private void routeMessage(String sender, Map<String, String> data, String type) {
		if (type.equals("import_hangar")) {
			handleImportMessage(sender, data);
		} else {
			logger.log(LogLevel.INFO, TAG, "Unsupported message type received: " + type);
		}
	}
	
	public void receive(String sender, Map<String, String> data) {
		expireStaleBuffers();
		final String type = data.get("type");
		if (data.isEmpty() || type == null) {
			return;
		}
		// Messages carrying a chunk count are parts of a larger message.
		if (data.containsKey("count")) {
			handleChunkMessage(sender, data, type);
		} else {
			routeMessage(sender, data, type);
		}
	}
	
	private static final String TAG = "d";
	
	private final Logger logger;
	private final Map<Integer, LargeMessageChunks> chunkBuffers = new HashMap<Integer, LargeMessageChunks>();
	private final boolean debug;
	private final ImportListener listener;
}
